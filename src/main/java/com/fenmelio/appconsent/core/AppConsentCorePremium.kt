/*
 * Declares the core's consent API in two styles: callback methods that take success and error
 * lambdas with default values, and Flow methods that the caller collects. It also declares
 * listener registration, cache and consent clearing, and synchronous readers of the stored state,
 * such as the allowed checks, the IAB bit strings and the expiration time. AppConsentCommon has
 * methods of the same names and parameters for many of these.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.Stack
import com.fenmelio.appconsent.core.model.Vendor
import kotlinx.coroutines.flow.Flow

/**
 * The consent API of the core.
 */
interface AppConsentCorePremium {
    /**
     * Unlike the other callback methods here, the callback has no default value and must be given.
     */
    fun checkForUpdate(callback: (Boolean) -> Unit, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$1`)
    fun getNotice(success: (Notice) -> Unit = `AppConsentCorePremium$DefaultImpls$2`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$3`)
    fun getRemoteTheme(success: (RemoteTheme) -> Unit = `AppConsentCorePremium$DefaultImpls$4`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$5`)
    fun saveConsents(complete: (Boolean) -> Unit = `AppConsentCorePremium$DefaultImpls$6`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$7`)
    fun saveExternalIds(success: () -> Unit = `AppConsentCorePremium$DefaultImpls$8`, failed: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$9`)
    fun saveFloatingPurposes(success: () -> Unit = `AppConsentCorePremium$DefaultImpls$10`, failed: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$11`)
    /**
     * The method of the same name in AppConsentCommon matches the keys against Consentable.id and
     * then saves.
     */
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit = `AppConsentCorePremium$DefaultImpls$12`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$13`)
    /**
     * The AppConsentCommon counterpart matches the keys against Consentable.extraId instead.
     */
    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit = `AppConsentCorePremium$DefaultImpls$14`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$15`)
    fun syncData(success: () -> Unit = `AppConsentCorePremium$DefaultImpls$16`, error: (Throwable) -> Unit = `AppConsentCorePremium$DefaultImpls$17`)

    /**
     * When checkCache is true, the AppConsentCommon version reuses a stored notice unless an
     * update is flagged.
     */
    fun getNotice(checkCache: Boolean): Flow<Notice>
    fun getRemoteTheme(): Flow<RemoteTheme>
    fun getRemoteThemeFromAssets(): Flow<RemoteTheme>
    fun getRemoteThemeFromServer(checkCache: Boolean): Flow<RemoteTheme>
    fun saveConsents(): Flow<Boolean>
    fun acceptAll(excludeGeoloc: Boolean): Flow<Boolean>
    fun refuseAll(excludeGeoloc: Boolean, continueWithoutAccepting: Boolean): Flow<Boolean>
    /**
     * In AppConsentCommon, the Boolean is false when no notice is stored, and the change is not
     * sent until a save.
     */
    fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean>
    fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean>
    fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean>
    fun getVendorExpiration(cookieMaxAgeSeconds: Long, useNonCookieAccess: Boolean): Flow<String>

    fun addLocationListener(listener: AppConsentLocationListener)
    fun removeLocationListener(listener: AppConsentLocationListener)
    fun addNoticeListener(listener: AppConsentNoticeListener)
    fun removeNoticeListener(listener: AppConsentNoticeListener)

    fun clearCache()
    fun clearConsents()
    fun getConsentString(): String?
    fun needUserConsents(): Boolean
    fun needUserLocationConsents(): Boolean
    fun consentGiven(): Boolean
    fun isSubjectToGDPR(): Boolean
    fun geolocationConsentGiven(): Boolean
    fun stackAllowed(id: Int): Boolean
    fun vendorAllowed(id: Int): Boolean
    fun extraVendorAllowed(extraId: String): Boolean
    fun extraConsentableAllowed(extraId: String): Boolean
    fun extraFloatingAllowed(extraId: String): Boolean
    fun consentableAllowed(iabId: Int): Boolean
    fun consentableAllowed(iabId: Int, consentableType: ConsentableType): Boolean
    fun userAcceptAll(): Boolean
    fun allVendorsAllowed(): Boolean
    fun allConsentablesAllowed(): Boolean
    fun allStacksAllowed(): Boolean
    fun syncIsNeeded(): Boolean
    fun userIdIsAdId(): Boolean
    fun isFloatingNeedUpdate(): Boolean
    fun isXchange(): Boolean
    /**
     * The AppConsentCommon counterpart returns 0 before any choice is saved.
     */
    fun getNoticeExpirationTime(): Long
    fun getPurposeConsents(): String?
    fun getPurposeLegitimateInterests(): String?
    fun getVendorConsents(): String?
    fun getVendorLegitimateInterests(): String?
    fun getSpecialFeatureOptIns(): String?
    fun getConsentablesInCache(): List<Consentable>
    /**
     * In AppConsentCommon, a null status returns every cached consentable.
     */
    fun getExportConsentable(consentStatus: ConsentStatus?): List<ExportConsentable>
    fun getExternalIds(): Map<String, String>
    fun setExternalIds(value: Map<String, String>)
    fun getFloatingPurposes(): Map<String, Boolean>
    fun setFloatingPurposes(value: Map<String, Boolean>)
    fun getConsentInCache(): Notice
    fun getStacksInCache(): List<Stack>
    fun getUserId(): String
    fun getVendors(): List<Vendor>
}
