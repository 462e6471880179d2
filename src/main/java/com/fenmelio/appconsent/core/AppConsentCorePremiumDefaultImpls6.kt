package com.fenmelio.appconsent.core

// No-op default result callback.
internal object `AppConsentCorePremium$DefaultImpls$6` : (Boolean) -> Unit {
    /**
     * Ignores the result, so true and false lead to the same outcome.
     */
    override fun invoke(value: Boolean) {}
}
