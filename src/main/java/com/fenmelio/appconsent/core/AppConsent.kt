package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus

/**
 * The consent API as the app sees it: the notice screen and the calls that save a choice.
 */
interface AppConsent {
    /**
     * Shows the notice when force is set or the user must answer it; true when it is shown.
     */
    fun presentNotice(force: Boolean): Boolean

    fun checkForUpdate(callback: (Boolean) -> Unit = AppConsentDefaultImpls1, error: (Throwable) -> Unit = AppConsentDefaultImpls2)
    fun saveConsents(complete: (Boolean) -> Unit = AppConsentDefaultImpls3, error: (Throwable) -> Unit = AppConsentDefaultImpls4)
    fun saveExternalIds(success: () -> Unit = AppConsentDefaultImpls5, failed: (Throwable) -> Unit = AppConsentDefaultImpls6)
    fun saveFloatingPurposes(success: () -> Unit = AppConsentDefaultImpls7, failed: (Throwable) -> Unit = AppConsentDefaultImpls8)
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit = AppConsentDefaultImpls9, error: (Throwable) -> Unit = AppConsentDefaultImpls10)
    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit = AppConsentDefaultImpls11, error: (Throwable) -> Unit = AppConsentDefaultImpls12)
}
