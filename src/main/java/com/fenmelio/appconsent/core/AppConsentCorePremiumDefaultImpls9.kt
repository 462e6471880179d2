package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$9` : (Throwable?) -> Unit {
    /**
     * The parameter is nullable, so a null error is accepted and ignored too.
     */
    override fun invoke(e: Throwable?) {}
}
