package com.fenmelio.appconsent.core

// No-op default completion callback.
internal object `AppConsentCorePremium$DefaultImpls$12` : () -> Unit {
    /**
     * Holds no state, so repeated or concurrent calls cannot interfere with each other.
     */
    override fun invoke() {}
}
