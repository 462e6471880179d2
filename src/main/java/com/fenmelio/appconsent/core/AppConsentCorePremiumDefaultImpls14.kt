package com.fenmelio.appconsent.core

// No-op default completion callback.
internal object `AppConsentCorePremium$DefaultImpls$14` : () -> Unit {
    /**
     * Completion is ignored, and there is no state to reset or release.
     */
    override fun invoke() {}
}
