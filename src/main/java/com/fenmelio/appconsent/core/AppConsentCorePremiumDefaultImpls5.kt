package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$5` : (Throwable) -> Unit {
    /**
     * Discards the throwable, so the failure stays hidden from whoever supplied it.
     */
    override fun invoke(it: Throwable) {}
}
