package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$3` : (Throwable) -> Unit {
    /**
     * Swallows the error: nothing is logged, rethrown or stored.
     */
    override fun invoke(it: Throwable) {}
}
