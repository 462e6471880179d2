/*
 * Exposes the consent API declared by AppConsentCorePremium by forwarding almost every call to one
 * AppConsentCommon instance built from the constructor arguments, so notice loading, status
 * changes, saving and cached lookups all share that object's state. Subclasses only supply
 * onAppConsentCommonReady, which AppConsentCommon receives as its ready callback. The class adds
 * its own logic only in the aggregate checks at the end: allConsentablesAllowed, allStacksAllowed
 * and allVendorsAllowed each scan cached data for a DISALLOWED entry, and userAcceptAll combines
 * the three.
 */
package com.fenmelio.appconsent.core

import android.content.Context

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
 * The constructor parameters are not stored as properties; they are only passed on to
 * AppConsentCommon, so settings such as isXchange() are read back from that object.
 */
abstract class AppConsentCoreCommon(
    context: Context,
    appKey: String,
    forceApplyGDPR: Boolean,
    useRateLimiter: Boolean,
    isXchange: Boolean
) : AppConsentCorePremium {

    /**
     * Created in the property initializer, so it exists before any subclass initializer runs and
     * before any method here can be called; every override below reads or changes state through
     * this single instance.
     */
    internal val mAppConsentCommon: AppConsentCommon =
        AppConsentCommon(context, appKey, forceApplyGDPR, { onAppConsentCommonReady() }, useRateLimiter, isXchange)

    /**
     * Passed to AppConsentCommon wrapped in a lambda, so the subclass implementation runs whenever
     * AppConsentCommon invokes its ready callback, not at this point.
     */
    protected abstract fun onAppConsentCommonReady()

    /**
     * Callback and Flow overloads of the same operation go to the matching overload on
     * AppConsentCommon; this class adds no caching or thread switching of its own.
     */
    override fun getNotice(success: (Notice) -> Unit, error: (Throwable) -> Unit) {
        return mAppConsentCommon.getNotice(success, error)
    }

    override fun getNotice(checkCache: Boolean): Flow<Notice> {
        return mAppConsentCommon.getNotice(checkCache)
    }

    override fun getRemoteTheme(success: (RemoteTheme) -> Unit, error: (Throwable) -> Unit) {
        return mAppConsentCommon.getRemoteTheme(success, error)
    }

    /**
     * Returns the Flow from AppConsentCommon unchanged; the caller collects it to get the Boolean
     * save result.
     */
    override fun saveConsents(): Flow<Boolean> {
        return mAppConsentCommon.saveConsents()
    }

    override fun saveConsents(complete: (Boolean) -> Unit, error: (Throwable) -> Unit) {
        mAppConsentCommon.saveConsents(complete, error)
    }

    override fun acceptAll(excludeGeoloc: Boolean): Flow<Boolean> {
        return mAppConsentCommon.acceptAll(excludeGeoloc)
    }

    override fun addLocationListener(listener: AppConsentLocationListener) {
        mAppConsentCommon.addLocationListener(listener)
    }

    override fun addNoticeListener(listener: AppConsentNoticeListener) {
        mAppConsentCommon.addNoticeListener(listener)
    }

    /**
     * The Boolean result and any error reach the caller only through these two callbacks.
     */
    override fun checkForUpdate(callback: (Boolean) -> Unit, error: (Throwable) -> Unit) {
        mAppConsentCommon.checkForUpdate(callback, error)
    }

    override fun clearCache() {
        mAppConsentCommon.clearCache()
    }

    override fun clearConsents() {
        mAppConsentCommon.clearConsents()
    }


    override fun getConsentString(): String? {
        return mAppConsentCommon.getConsentString()
    }

    override fun needUserConsents(): Boolean {
        return mAppConsentCommon.needUserConsents()
    }

    override fun needUserLocationConsents(): Boolean {
        return mAppConsentCommon.needUserLocationConsents()
    }

    override fun consentGiven(): Boolean {
        return mAppConsentCommon.consentGiven()
    }

    override fun isSubjectToGDPR(): Boolean {
        return mAppConsentCommon.isSubjectToGDPR()
    }

    override fun geolocationConsentGiven(): Boolean {
        return mAppConsentCommon.geolocationConsentGiven()
    }

    override fun removeLocationListener(listener: AppConsentLocationListener) {
        mAppConsentCommon.removeLocationListener(listener)
    }

    override fun removeNoticeListener(listener: AppConsentNoticeListener) {
        mAppConsentCommon.removeNoticeListener(listener)
    }

    override fun saveExternalIds(success: () -> Unit, failed: (Throwable) -> Unit) {
        mAppConsentCommon.saveExternalIds(success, failed)
    }

    override fun saveFloatingPurposes(success: () -> Unit, failed: (Throwable) -> Unit) {
        mAppConsentCommon.saveFloatingPurposes(success, failed)
    }

    /**
     * Keys here are Int ids, while setExtraConsentableConsents takes String extra ids; the two
     * forms go to separate methods on AppConsentCommon.
     */
    override fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) {
        mAppConsentCommon.setConsentableConsents(consents, success, error)
    }

    override fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> {
        return mAppConsentCommon.setConsentableStatus(id, status, isLegInt)
    }

    override fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) {
        mAppConsentCommon.setExtraConsentableConsents(consents, success, error)
    }

    override fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> {
        return mAppConsentCommon.setStackStatus(id, status, isLegInt)
    }

    override fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> {
        return mAppConsentCommon.setVendorStatus(id, status, isLegInt)
    }

    override fun stackAllowed(id: Int): Boolean {
        return mAppConsentCommon.stackAllowed(id)
    }

    override fun syncData(success: () -> Unit, error: (Throwable) -> Unit) {
        return mAppConsentCommon.syncData(success, error)
    }

    /**
     * The interface name differs from the delegate's isSyncNeeded, but the result is passed
     * through as is.
     */
    override fun syncIsNeeded(): Boolean {
        return mAppConsentCommon.isSyncNeeded()
    }

    override fun userIdIsAdId(): Boolean {
        return mAppConsentCommon.userIdIsAdId()
    }

    /**
     * Extra vendors are looked up by a String id, unlike vendorAllowed, which takes an Int id.
     */
    override fun extraVendorAllowed(extraId: String): Boolean {
        return mAppConsentCommon.extraVendorAllowed(extraId)
    }

    override fun vendorAllowed(id: Int): Boolean {
        return mAppConsentCommon.vendorAllowed(id)
    }

    override fun extraConsentableAllowed(extraId: String): Boolean {
        return mAppConsentCommon.extraConsentableAllowed(extraId)
    }

    override fun isFloatingNeedUpdate(): Boolean {
        return mAppConsentCommon.isFloatingNeedUpdate()
    }

    override fun getNoticeExpirationTime(): Long {
        return mAppConsentCommon.getNoticeExpirationTime()
    }

    override fun getPurposeConsents(): String? {
        return mAppConsentCommon.getPurposeConsents()
    }

    override fun getPurposeLegitimateInterests(): String? {
        return mAppConsentCommon.getPurposeLegitimateInterests()
    }

    override fun getVendorConsents(): String? {
        return mAppConsentCommon.getVendorConsents()
    }

    override fun getVendorLegitimateInterests(): String? {
        return mAppConsentCommon.getVendorLegitimateInterests()
    }

    /**
     * Three theme sources are forwarded separately: this combined call, assets only, and server
     * only with a checkCache flag.
     */
    override fun getRemoteTheme(): Flow<RemoteTheme> {
        return mAppConsentCommon.getRemoteTheme()
    }

    override fun getRemoteThemeFromAssets(): Flow<RemoteTheme> {
        return mAppConsentCommon.getRemoteThemeFromAssets()
    }

    override fun getRemoteThemeFromServer(checkCache: Boolean): Flow<RemoteTheme> {
        return mAppConsentCommon.getRemoteThemeFromServer(checkCache)
    }

    override fun extraFloatingAllowed(extraId: String): Boolean {
        return mAppConsentCommon.extraFloatingAllowed(extraId)
    }

    override fun getConsentablesInCache(): List<Consentable> {
        return mAppConsentCommon.getConsentablesInCache()
    }

    /**
     * Forwards to the plural getExportConsentables; consentStatus may be null, and what a null
     * selects is decided there.
     */
    override fun getExportConsentable(consentStatus: ConsentStatus?): List<ExportConsentable> {
        return mAppConsentCommon.getExportConsentables(consentStatus)
    }

    override fun getExternalIds(): Map<String, String> {
        return mAppConsentCommon.getExternalIds()
    }

    override fun setExternalIds(value: Map<String, String>) {
        mAppConsentCommon.setExternalIds(value)
    }

    override fun getFloatingPurposes(): Map<String, Boolean> {
        return mAppConsentCommon.getFloatingPurposes()
    }

    override fun setFloatingPurposes(value: Map<String, Boolean>) {
        mAppConsentCommon.setFloatingPurposes(value)
    }

    /**
     * Returns the cached notice through getNoticeInCache, although the method name mentions
     * consent.
     */
    override fun getConsentInCache(): Notice {
        return mAppConsentCommon.getNoticeInCache()
    }

    override fun getSpecialFeatureOptIns(): String? {
        return mAppConsentCommon.getSpecialFeatureOptIns()
    }

    override fun getStacksInCache(): List<Stack> {
        return mAppConsentCommon.getStacksInCache()
    }

    override fun getUserId(): String {
        return mAppConsentCommon.getUserId()
    }

    /**
     * Both arguments are passed through untouched; the Flow of String comes straight from
     * AppConsentCommon.
     */
    override fun getVendorExpiration(cookieMaxAgeSeconds: Long, useNonCookieAccess: Boolean): Flow<String> {
        return mAppConsentCommon.getVendorExpiration(cookieMaxAgeSeconds, useNonCookieAccess)
    }

    override fun getVendors(): List<Vendor> {
        return mAppConsentCommon.getVendors()
    }

    override fun isXchange(): Boolean {
        return mAppConsentCommon.isXchange()
    }

    /**
     * Unlike acceptAll, this also forwards continueWithoutAccepting alongside excludeGeoloc.
     */
    override fun refuseAll(excludeGeoloc: Boolean, continueWithoutAccepting: Boolean): Flow<Boolean> {
        return mAppConsentCommon.refuseAll(excludeGeoloc, continueWithoutAccepting)
    }

    /**
     * Uses && so evaluation stops at the first check that fails; for example, if one consentable
     * is DISALLOWED, the stack and vendor lists are never read. Each check returns true for an
     * empty cache, so with nothing cached this reports true.
     */
    override fun userAcceptAll(): Boolean {
        // true if all consentables/Stacks/Vendors are approved
        return allConsentablesAllowed() && allStacksAllowed() && allVendorsAllowed()
    }

    override fun allVendorsAllowed(): Boolean {
        // 'list' of IAB Vendors
        val iabVendors = mAppConsentCommon.getVendors()
        // all returns true for an empty list, so no vendors means true. A vendor without an iabId
        // always passes, whatever its status, and any status other than DISALLOWED passes too.
        // Example: vendors (iabId 5, DISALLOWED) and (iabId null, DISALLOWED) give false, because
        // of the first one only.
        val allIabVendorsApproved = iabVendors.all { vendor ->
            // approved if : iabId = null or status != DISALLOWED
            vendor.iabId == null || vendor.status != ConsentStatus.DISALLOWED
        }

        // return true if all Vendors are approved
        return allIabVendorsApproved
    }

    /**
     * Kept for existing callers at WARNING level, so it still compiles; it forwards only the
     * iabId, while the replacement also passes the ConsentableType to look up.
     */
    @Deprecated(message = "Don't use it !", replaceWith = ReplaceWith("consentableAllowed(iabId: Int, consentableType: ConsentableType)"), level = DeprecationLevel.WARNING)
    override fun consentableAllowed(iabId: Int): Boolean {
        return mAppConsentCommon.consentableAllowed(iabId)
    }

    override fun consentableAllowed(iabId: Int, consentableType: ConsentableType): Boolean {
        return mAppConsentCommon.consentableAllowed(iabId, consentableType)
    }

    /**
     * Only the consentable list is checked here; stacks are handled by allStacksAllowed, and
     * features and special purposes are left out of the verdict entirely.
     */
    override fun allConsentablesAllowed(): Boolean {
        // 'list' of IAB Consentable in cache
        val iabConsentablesInCache = mAppConsentCommon.getConsentablesInCache()

        // filter preceding 'list' (remove 'Stacks' & 'Features' & 'SpecialsPurposes' from 'consentablesInCache')
        val consentables = iabConsentablesInCache.filter { consentable ->
            consentable.type != ConsentableType.STACK &&
                    consentable.type != ConsentableType.FEATURE &&
                    consentable.type != ConsentableType.SPECIAL_PURPOSE
        }

        // true unless one of the remaining consentables is refused
        return if (consentables.isNotEmpty()) {
            // Example: cached purpose iabId 1 not DISALLOWED, feature iabId 2 DISALLOWED, purpose
            // iabId 3 DISALLOWED. The feature is filtered out and purpose 3 fails the predicate,
            // so the result is false; without purpose 3 it would be true despite the refused
            // feature. The isNotEmpty branch gives the same true that all would give on an empty
            // list.
            consentables.all { consentable ->
                // approved if : iabId = null or status != DISALLOWED
                consentable.iabId == null || consentable.status != ConsentStatus.DISALLOWED
            }
        } else true
    }

    /**
     * Reads stacks from getStacksInCache, not from consentables of type STACK, which
     * allConsentablesAllowed drops.
     */
    override fun allStacksAllowed(): Boolean {
        // 'list' of IAB Stacks in cache
        val iabStacksInCache = mAppConsentCommon.getStacksInCache()

        // true unless one of the stacks is refused
        return if (iabStacksInCache.isNotEmpty()) {
            // Same rule as for vendors and consentables: an entry fails only when it has an iabId
            // and its status is DISALLOWED; an empty cache returns true through the else branch.
            iabStacksInCache.all { stack ->
                // approved if : iabId = null or status != DISALLOWED
                stack.iabId == null || stack.status != ConsentStatus.DISALLOWED
            }
        } else true
    }

}
