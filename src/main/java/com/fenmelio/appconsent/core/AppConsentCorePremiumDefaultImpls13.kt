package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$13` : (Throwable) -> Unit {
    /**
     * Swallows the error without logging, so the failure leaves no trace.
     */
    override fun invoke(it: Throwable) {}
}
