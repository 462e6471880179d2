package com.fenmelio.appconsent.core

// No-op default error callback.
internal object `AppConsentCorePremium$DefaultImpls$1` : (Throwable) -> Unit {
    /**
     * Drops the throwable, so a failure passed here is never reported or rethrown.
     */
    override fun invoke(it: Throwable) {}
}
