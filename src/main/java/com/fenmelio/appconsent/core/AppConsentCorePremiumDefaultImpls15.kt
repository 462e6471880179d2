package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$15` : (Throwable) -> Unit {
    /**
     * The error is discarded, so it is only seen if another handler replaces this one.
     */
    override fun invoke(it: Throwable) {}
}
