package com.fenmelio.appconsent.core

// No-op default completion callback.
internal object `AppConsentCorePremium$DefaultImpls$10` : () -> Unit {
    /**
     * The body is empty, so calling it any number of times has no effect.
     */
    override fun invoke() {}
}
