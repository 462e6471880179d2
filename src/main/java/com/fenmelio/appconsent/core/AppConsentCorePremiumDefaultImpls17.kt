package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$17` : (Throwable) -> Unit {
    /**
     * Discards the throwable, so the exception stops here rather than propagating.
     */
    override fun invoke(it: Throwable) {}
}
