package com.fenmelio.appconsent.core

// No-op default completion callback.
internal object `AppConsentCorePremium$DefaultImpls$8` : () -> Unit {
    /**
     * Does nothing on completion; the single shared instance holds no state.
     */
    override fun invoke() {}
}
