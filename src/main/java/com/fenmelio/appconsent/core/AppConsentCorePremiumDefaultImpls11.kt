package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$11` : (Throwable?) -> Unit {
    /**
     * Accepts null as well as a throwable, and silently drops both.
     */
    override fun invoke(e: Throwable?) {}
}
