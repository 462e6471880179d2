package com.fenmelio.appconsent.core

// No-op default completion callback.
internal object `AppConsentCorePremium$DefaultImpls$16` : () -> Unit {
    /**
     * Returns immediately, with no work between invocation and return.
     */
    override fun invoke() {}
}
