package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$7` : (Throwable) -> Unit {
    /**
     * Returns without side effects, and the error passed in is lost.
     */
    override fun invoke(it: Throwable) {}
}
