/*
 * Keeps one State, the notice with the user's statuses and consentTime, through StateDao in
 * private shared preferences, and fetches the notice and configuration from ConsentRepository on
 * IO dispatchers. The callback methods collect those flows in a main-thread supervisor scope.
 * Status edits go through updateNotice, which reads, changes and saves the state while holding the
 * lock on mStateDao. saveConsents then stamps consentTime, sets syncNeeded before the upload and
 * clears it only when the server returns true. After init and after each save, location sharing is
 * started or stopped according to whether geolocation consent is set in the stored state.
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
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.action.AllowAll
import com.fenmelio.appconsent.core.model.reducer.action.DenyAll
import com.fenmelio.appconsent.core.model.reducer.reduce
import com.fenmelio.appconsent.core.provider.ConsentProvider
import com.fenmelio.appconsent.core.provider.LocationTrackerProvider
import com.fenmelio.appconsent.core.provider.StateDao
import com.fenmelio.appconsent.core.provider.UserProvider
import com.fenmelio.appconsent.core.repository.ConsentRepository
import com.fenmelio.appconsent.core.util.geolocationSet
import com.fenmelio.appconsent.core.util.getConsentables
import com.fenmelio.appconsent.core.util.iabBits
import com.fenmelio.appconsent.core.util.purposes
import com.fenmelio.appconsent.core.util.specialFeatures
import com.fenmelio.appconsent.core.util.toTCString
import com.fenmelio.appconsent.core.util.vendors
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

/**
 * The consent engine: keeps the state (the notice with the user's statuses) in the app's
 * preferences, talks to the consent server (system property appconsent.server) and tells the
 * listeners when a choice is saved. Callbacks run on the main thread.
 */
class AppConsentCommon(
    private val context: Context,
    val appKey: String,
    forceApplyGDPR: Boolean,
    internal val onReady: () -> Unit,
    useRateLimiter: Boolean,
    isXchange: Boolean
) {
    /**
     * isSubjectToGDPR returns true whenever this is set, whatever the stored notice says.
     */
    private val mForceApplyGDPR = forceApplyGDPR
    private val mIsXchange = isXchange
    private val mGson = Gson()
    /**
     * With SupervisorJob, a failing child such as one callback wrapper or the location loop does
     * not cancel its siblings. Dispatchers.Main makes the collectors run the callbacks on the main
     * thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * One preferences file backs StateDao, UserProvider and ConsentProvider.
     */
    private val mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * The running location loop, or null when stopped; startSmartTraffik checks it so that only
     * one loop runs.
     */
    private var mLocationJob: Job? = null

    internal val mStateDao = StateDao(mPreferences, mGson)
    internal val mUserProvider = UserProvider(mPreferences)
    internal val mConsentProvider = ConsentProvider(mPreferences, mGson, mStateDao)
    internal val mLocationTrackerProvider = LocationTrackerProvider()
    /**
     * System.getProperty with a non-null default returns that default when the property is unset.
     */
    internal val mConsentRepository =
        ConsentRepository(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)!!, mGson, useRateLimiter)
    /**
     * Copy-on-write sets let listeners be added or removed while another thread iterates them;
     * adding the same listener twice keeps one entry.
     */
    internal val mNoticeListeners: MutableSet<AppConsentNoticeListener> = CopyOnWriteArraySet()
    internal val mLocationListeners: MutableSet<AppConsentLocationListener> = CopyOnWriteArraySet()

    /**
     * The last saved state; setting a different one notifies the listeners.
     */
    internal var mConsentListener: State by AppConsentCommonStateObservable(mStateDao.getState(), mStateDao.getState(), this)

    init {
        // Runs at construction, so the user id read starts as soon as the object exists; on
        // success the location tracking follows the saved state.
        initCore(success = { updateLocationTracking() })
    }

    private fun initCore(success: () -> Unit = InitCoreEmptyAction, onError: (Throwable) -> Unit = InitCoreIgnoreError) {
        mScope.launch {
            CheckAdIdMapFlow(flow { emit(mUserProvider.readUserId(context)) }.flowOn(Dispatchers.IO), this@AppConsentCommon)
                .catch { e -> InitCoreCatchHandler(onError)(this, e) }
                .collect(InitCoreReadyCollector(this@AppConsentCommon, success))
        }
    }

    // Notice and theme

    fun getNotice(checkCache: Boolean): Flow<Notice> = flow {
        // The cache is used only when the caller asks for it, a notice was stored with noticeTime
        // above 0 and the provider does not flag an update; clearCache zeroes noticeTime to force
        // a fetch.
        val state = mStateDao.getState()
        val cached = state.notice
        if (checkCache && cached != null && state.noticeTime > 0 && !mConsentProvider.needToUpdate) {
            emit(cached)
        } else {
            // The fetch runs outside the lock so that no lock is held during I/O.
            val fetched = mConsentRepository.getNotice(appKey)
            val notice = synchronized(mStateDao) {
                // The state is read again under the lock rather than reusing the one from the
                // start, so statuses changed while the fetch ran are carried into the new notice
                // and not overwritten.
                val latest = mStateDao.getState()
                fetched.withStatusesOf(latest.notice)
                    .also { mStateDao.save(latest.copy(notice = it, noticeTime = System.currentTimeMillis())) }
            }
            emit(notice)
        }
    }.flowOn(Dispatchers.IO).catch { e ->
        NoticeErrorNotifier(this@AppConsentCommon, mStateDao.getState().getConsentables(), e).notifyError()
        // Rethrown after the listeners are told, so the caller's own catch, as in the callback
        // getNotice, still sees the error.
        throw e
    }

    fun getNotice(success: (Notice) -> Unit = NoticeNoOpCallback, error: (Throwable) -> Unit = NoticeErrorNoOpCallback) {
        mScope.launch {
            // The callback form always accepts a cached notice.
            getNotice(true).catch { NoticeErrorHandler(error).handle(this, it) }.collect(NoticeCollector(success))
        }
    }

    /**
     * Falls back to a Notice with its default values when none is stored.
     */
    fun getNoticeInCache(): Notice = mStateDao.getState().notice ?: Notice()

    /**
     * Any failure of the server configuration, cached or fetched, falls back to the configuration
     * bundled in the app assets.
     */
    fun getRemoteTheme(): Flow<RemoteTheme> =
        RemoteThemeMapFlow(configuration(true).catch { emitAll(configurationFromAssets()) })

    fun getRemoteTheme(success: (RemoteTheme) -> Unit = RemoteThemeNoOpCallback, error: (Throwable) -> Unit = RemoteThemeErrorNoOpCallback) {
        mScope.launch {
            getRemoteTheme().catch { RemoteThemeErrorHandler(error).handle(this, it) }.collect(RemoteThemeCollector(success))
        }
    }

    /**
     * Unlike getRemoteTheme, this has no asset fallback, so server errors reach the collector.
     */
    fun getRemoteThemeFromServer(checkCache: Boolean): Flow<RemoteTheme> = RemoteThemeMappingFlow(configuration(checkCache))

    fun getRemoteThemeFromAssets(): Flow<RemoteTheme> = RemoteThemeFromAssetsMappingFlow(configurationFromAssets())

    private fun configuration(checkCache: Boolean): Flow<Configuration> = flow {
        val cached = mConsentProvider.configuration
        // A fetched configuration replaces the cached one, so a call with checkCache false also
        // refreshes the cache that later cached calls read.
        emit(if (checkCache && cached != null) cached else mConsentRepository.getConfiguration(appKey).also { mConsentProvider.configuration = it })
    }.flowOn(Dispatchers.IO)

    private fun configurationFromAssets(): Flow<Configuration> = flow {
        // Parsed with Gson; use closes the asset reader even when parsing throws.
        emit(context.assets.open(CONFIGURATION_ASSET).reader().use { mGson.fromJson(it, Configuration::class.java) })
    }.flowOn(Dispatchers.IO)

    /**
     * Seconds are truncated to whole days before formatting: 2592000 s gives 30 and 129600 s (1.5
     * days) gives 1. The non-cookie text is appended on a new line only when useNonCookieAccess is
     * set.
     */
    fun getVendorExpiration(cookieMaxAgeSeconds: Long, useNonCookieAccess: Boolean): Flow<String> =
        getRemoteTheme().map { theme ->
            String.format(theme.vendorCookieMaxAge, TimeUnit.SECONDS.toDays(cookieMaxAgeSeconds)) +
                    if (useNonCookieAccess) "\n" + theme.vendorNonCookieAccess else ""
        }.catch { VendorExpirationErrorHandler()(this, it) }

    fun checkForUpdate(callback: (Boolean) -> Unit, error: (Throwable) -> Unit = CheckForUpdateErrorHandler) {
        mScope.launch {
            // The collector is given the cmpHash that the last saveConsents stored.
            checkForUpdateFlow().catch { reportCheckForUpdateError(error, it) }
                .collect(CheckForUpdateCollector(mConsentProvider.cmpHash, this@AppConsentCommon, callback))
        }
    }

    /**
     * Only the caches are dropped: the statuses and consentTime stay, but the next cached
     * getNotice and configuration calls fetch again.
     */
    fun clearCache() {
        mConsentProvider.configuration = null
        mStateDao.save(mStateDao.getState().copy(noticeTime = 0))
    }

    // Choices

    fun acceptAll(excludeGeoloc: Boolean): Flow<Boolean> = AcceptAllMapFlow(
        flow<AllowAll> { acceptAllFlow(excludeGeoloc, this@AppConsentCommon) }.map { mStateDao.getState().reduce(it) }, this
    )

    /**
     * The DenyAll action is built from both flags, then reduced against the current state.
     */
    fun refuseAll(excludeGeoloc: Boolean, continueWithoutAccepting: Boolean): Flow<Boolean> = RefuseAllSaveFlow(
        flow<DenyAll> { RefuseAllAction(continueWithoutAccepting, excludeGeoloc, this@AppConsentCommon)(this) }
            .map { mStateDao.getState().reduce(it) }, this
    )

    /**
     * Changes are stored locally only; consentTime is not stamped and nothing is sent until
     * saveConsents runs. Emits false when no notice is stored.
     */
    fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> = flow {
        emit(updateNotice { notice ->
            notice.copy(consentables = notice.consentables.map { if (it.id == id) it.withStatus(status, isLegInt) else it })
        })
    }

    fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> = flow {
        emit(updateNotice { notice ->
            val ids = notice.stacks.filter { it.id == id }.flatMap { it.consentables }
            notice.copy(
                stacks = notice.stacks.map { if (it.id == id) it.copy(status = status) else it },
                consentables = notice.consentables.map { if (it.id in ids) it.withStatus(status, isLegInt) else it }
            )
        })
    }

    fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean): Flow<Boolean> = flow {
        emit(updateNotice { notice ->
            notice.copy(vendorList = notice.vendorList?.let { list ->
                list.copy(vendors = list.vendors.map {
                    // Nothing changes when the notice has no vendorList.
                    if (it.id != id) it else if (isLegInt) it.copy(legintStatus = status) else it.copy(status = status)
                })
            })
        })
    }

    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit = NoOpCallback, error: (Throwable) -> Unit = SaveConsentsErrorCallback) {
        // Keys are Consentable ids and only status, never legintStatus, is set; consentables whose
        // id is missing from the map keep their status. This runs on the caller's thread before
        // the save is launched, and the save runs even when no notice is stored.
        updateNotice { notice -> notice.copy(consentables = notice.consentables.map { c -> consents[c.id]?.let { c.copy(status = it) } ?: c }) }
        saveConsents({ success() }, error)
    }

    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit = NoOpCallback, error: (Throwable) -> Unit = SaveConsentsErrorCallback) {
        // The same as the id-keyed version, but entries are matched on extraId.
        updateNotice { notice -> notice.copy(consentables = notice.consentables.map { c -> consents[c.extraId]?.let { c.copy(status = it) } ?: c }) }
        saveConsents({ success() }, error)
    }

    /**
     * Stores the choice and sends it to the server; without the server the choice stays stored
     * and a sync is needed.
     */
    fun saveConsents(): Flow<Boolean> = SaveConsentsFlow(flow {
        // consentTime is stamped and saved before the upload, so consentGiven is true even when
        // the server cannot be reached.
        val state = synchronized(mStateDao) {
            mStateDao.getState().copy(consentTime = System.currentTimeMillis()).also { mStateDao.save(it) }
        }
        mConsentProvider.needToUpdate = false
        mConsentProvider.cmpHash = state.notice?.cmpHash.orEmpty()
        // Set before the network call so that the flag stays on if the call throws or the process
        // dies mid-upload.
        mConsentProvider.syncNeeded = true
        val saved = mConsentRepository.saveConsents(appKey, mUserProvider.userId, state)
        // Cleared only when the server confirms; a false result leaves a sync pending for
        // syncData.
        mConsentProvider.syncNeeded = !saved
        emit(saved)
    }.flowOn(Dispatchers.IO).catch { e ->
        SaveConsentsErrorHandler(this@AppConsentCommon, e)()
        // Rethrown after the error handler, so the wrapping flow and the callback catch still see
        // it.
        throw e
    }.onEach { updateLocationTracking() }, true, this)

    fun saveConsents(complete: (Boolean) -> Unit = SaveConsentsBooleanCallback, error: (Throwable) -> Unit = SaveConsentsErrorCallback) {
        mScope.launch {
            saveConsents().catch { SaveConsentsFailureHandler(error)(this, it) }.collect(SaveConsentsCompletionCollector(complete))
        }
    }

    fun syncData(success: () -> Unit = SyncDataSuccess, error: (Throwable) -> Unit = SyncDataError) {
        val sync = flow {
            // With no consent given, nothing is sent and the result counts as saved, which clears
            // syncNeeded.
            val saved = !consentGiven() || mConsentRepository.saveConsents(appKey, mUserProvider.userId, mStateDao.getState())
            mConsentProvider.syncNeeded = !saved
            emit(saved)
        }.flowOn(Dispatchers.IO)
        mScope.launch {
            (if (mIsXchange) sync.catch { handleSyncXchangeDataError(it) } else sync.catch { handleSyncDataError(it, error) })
                .collect(SyncDataCollector(success))
        }
    }

    /**
     * True after a save whose upload did not return true, until a later save or syncData succeeds.
     */
    fun isSyncNeeded(): Boolean = mConsentProvider.syncNeeded

    fun clearConsents() = mConsentProvider.clearConsents()

    fun saveExternalIds(success: () -> Unit = SaveExternalIdsOnSuccess, failed: (Throwable) -> Unit = SaveExternalIdsOnFailure) {
        mScope.launch {
            // Sends the external ids currently held by ConsentProvider, set earlier through
            // setExternalIds.
            flow { emit(mConsentRepository.saveExternalIds(appKey, mUserProvider.userId, getExternalIds())) }
                .flowOn(Dispatchers.IO)
                .catch { SaveExternalIdsErrorHandler(this@AppConsentCommon, failed)(this, it) }
                .collect(SaveExternalIdsCollector(success, failed))
        }
    }

    fun saveFloatingPurposes(success: () -> Unit = SaveFloatingPurposesOnSuccess, failed: (Throwable) -> Unit = SaveFloatingPurposesOnFailure) {
        mScope.launch {
            flow { emit(mConsentRepository.saveFloatingPurposes(appKey, mUserProvider.userId, getFloatingPurposes())) }
                .flowOn(Dispatchers.IO)
                .catch { SaveFloatingPurposesErrorHandler(this@AppConsentCommon, failed)(this, it) }
                .collect(SaveFloatingPurposesCollector(this@AppConsentCommon, success, failed))
        }
    }

    // Listeners

    fun addNoticeListener(listener: AppConsentNoticeListener) {
        // A listener that is already registered is not added again.
        mNoticeListeners.add(listener)
    }

    fun removeNoticeListener(listener: AppConsentNoticeListener) {
        mNoticeListeners.remove(listener)
    }

    fun addLocationListener(listener: AppConsentLocationListener) {
        mLocationListeners.add(listener)
    }

    fun removeLocationListener(listener: AppConsentLocationListener) {
        mLocationListeners.remove(listener)
    }

    // State

    fun consentGiven(): Boolean = mStateDao.getState().consentTime > 0

    /**
     * Example: consent saved at time T expires at T plus 395 days (34,128,000,000 ms). Before any
     * consent, the first term is already true.
     */
    fun needUserConsents(): Boolean =
        !consentGiven() || mConsentProvider.needToUpdate || System.currentTimeMillis() > getNoticeExpirationTime()

    /**
     * Null and PENDING both count as unanswered; this is false when no consentable is a
     * geolocation one.
     */
    fun needUserLocationConsents(): Boolean =
        getConsentablesInCache().any { it.isGeolocation && (it.status == null || it.status == ConsentStatus.PENDING) }

    fun geolocationConsentGiven(): Boolean = mStateDao.getState().geolocationSet()

    /**
     * Without a stored notice, this is false unless GDPR is forced.
     */
    fun isSubjectToGDPR(): Boolean = mForceApplyGDPR || mStateDao.getState().notice?.subjectToGDPR == true

    /**
     * When the saved choice stops being valid; 0 before any choice.
     */
    fun getNoticeExpirationTime(): Long =
        mStateDao.getState().consentTime.let { if (it > 0) it + CONSENT_LIFETIME else 0 }

    /**
     * Uses the device locale at the time of the call.
     */
    fun getConsentString(): String? =
        mStateDao.getState().toTCString(Locale.getDefault().language, Locale.getDefault().country)

    /**
     * savedState is null before any consent, so these five getters return null rather than an
     * empty string.
     */
    fun getPurposeConsents(): String? = savedState()?.purposes()?.iabBits({ it.iabId }, { it.status })

    fun getPurposeLegitimateInterests(): String? = savedState()?.purposes()?.iabBits({ it.iabId }, { it.legintStatus })

    fun getSpecialFeatureOptIns(): String? = savedState()?.specialFeatures()?.iabBits({ it.iabId }, { it.status })

    fun getVendorConsents(): String? = savedState()?.vendors()?.iabBits({ it.iabId }, { it.status })

    fun getVendorLegitimateInterests(): String? = savedState()?.vendors()?.iabBits({ it.iabId }, { it.legintStatus })

    fun getConsentablesInCache(): List<Consentable> = mStateDao.getState().getConsentables()

    fun getStacksInCache(): List<Stack> = mStateDao.getState().notice?.stacks.orEmpty()

    fun getVendors(): List<Vendor> = mStateDao.getState().vendors()

    /**
     * A null consentStatus applies no filter and exports every cached consentable.
     */
    fun getExportConsentables(consentStatus: ConsentStatus?): List<ExportConsentable> =
        getConsentablesInCache().filter { consentStatus == null || it.status == consentStatus }
            .map { ExportConsentable(it.id, it.iabId, it.extraId, it.type, it.status) }

    /**
     * Matches any type with that IAB id; the overload below also requires the type.
     */
    fun consentableAllowed(iabId: Int): Boolean =
        getConsentablesInCache().any { it.iabId == iabId && it.status == ConsentStatus.ALLOWED }

    fun consentableAllowed(iabId: Int, consentableType: ConsentableType): Boolean =
        getConsentablesInCache().any { it.iabId == iabId && it.type == consentableType && it.status == ConsentStatus.ALLOWED }

    fun extraConsentableAllowed(extraId: String): Boolean =
        getConsentablesInCache().any { it.extraId == extraId && it.status == ConsentStatus.ALLOWED }

    /**
     * Reads the stack's own status as setStackStatus stores it; it is not derived from the member
     * consentables.
     */
    fun stackAllowed(id: Int): Boolean = getStacksInCache().any { it.id == id && it.status == ConsentStatus.ALLOWED }

    fun vendorAllowed(id: Int): Boolean = getVendors().any { it.id == id && it.status == ConsentStatus.ALLOWED }

    fun extraVendorAllowed(extraId: String): Boolean =
        getVendors().any { it.extraId == extraId && it.status == ConsentStatus.ALLOWED }

    fun getExternalIds(): Map<String, String> = mConsentProvider.externalIds

    fun setExternalIds(value: Map<String, String>) {
        mConsentProvider.externalIds = value
    }

    fun getFloatingPurposes(): Map<String, Boolean> = mConsentProvider.floatingPurposes

    fun setFloatingPurposes(value: Map<String, Boolean>) {
        mConsentProvider.floatingPurposes = value
    }

    /**
     * A missing key counts as not allowed.
     */
    fun extraFloatingAllowed(extraId: String): Boolean = getFloatingPurposes()[extraId] == true

    fun isFloatingNeedUpdate(): Boolean = mConsentProvider.saveFloatingTime > 0

    fun getUserId(): String = mUserProvider.userId

    fun userIdIsAdId(): Boolean = mUserProvider.isAdId

    fun isXchange(): Boolean = mIsXchange

    // Location

    /**
     * Sends the last known location every interval ms, as long as the calling job runs.
     */
    internal suspend fun shareUserLocation(context: Context, interval: Long) {
        // Only cancellation ends the loop, since delay throws when the job is cancelled. An
        // exception other than IOException escapes and ends the job.
        while (true) {
            // With no known location, this round skips the upload but still waits for the
            // interval.
            mLocationTrackerProvider.lastLocation(context)?.let { location ->
                try {
                    mConsentRepository.saveLocation(appKey, mUserProvider.userId, location.latitude, location.longitude)
                } catch (e: IOException) {
                    // tried again at the next interval
                }
            }
            delay(interval)
        }
    }

    /**
     * Called after init and after each save, so sharing follows the latest stored geolocation
     * choice.
     */
    private fun updateLocationTracking() = if (geolocationConsentGiven()) startSmartTraffik() else stopSmartTraffik()

    private fun startSmartTraffik(started: () -> Unit = StartSmartTraffikCallback) {
        // isActive != true covers both a null job and a finished one, so a new loop starts only
        // when none is running.
        if (mLocationJob?.isActive != true) {
            // Runs on IO because each round blocks on the network upload.
            mLocationJob = mScope.launch(Dispatchers.IO) { ShareLocationAction(this@AppConsentCommon, context)(this) }
        }
        started()
    }

    private fun stopSmartTraffik(stopped: () -> Unit = StopSmartTraffikCallback) {
        // stopped() is called even when no job was running.
        mLocationJob?.cancel()
        mLocationJob = null
        stopped()
    }

    // Helpers

    private fun savedState(): State? = mStateDao.getState().takeIf { it.consentTime > 0 }

    private fun updateNotice(change: (Notice) -> Notice): Boolean {
        // Locks the same object as getNotice and saveConsents, so their read-change-save steps do
        // not interleave and lose a change.
        return synchronized(mStateDao) {
            val state = mStateDao.getState()
            // Returns false without saving when no notice is stored; otherwise returns what save
            // returns.
            state.notice?.let { mStateDao.save(state.copy(notice = change(it))) } ?: false
        }
    }

    /**
     * isLegInt chooses which of the two status fields is set; the other one is kept.
     */
    private fun Consentable.withStatus(status: ConsentStatus, isLegInt: Boolean) =
        if (isLegInt) copy(legintStatus = status) else copy(status = status)

    /**
     * The statuses already given carried over to a newly fetched notice, by id.
     */
    private fun Notice.withStatusesOf(previous: Notice?): Notice {
        // Example: if the previous notice had consentable 3 ALLOWED and the fetched one has 3 and
        // 7, then 3 becomes ALLOWED and 7 keeps its fetched status; ids found only in the previous
        // notice are dropped.
        if (previous == null) return this
        val consentables = previous.consentables.associateBy { it.id }
        val stacks = previous.stacks.associateBy { it.id }
        val vendors = previous.vendorList?.vendors.orEmpty().associateBy { it.id }
        return copy(
            consentables = this.consentables.map { c ->
                consentables[c.id]?.let { c.copy(status = it.status, legintStatus = it.legintStatus) } ?: c
            },
            stacks = this.stacks.map { s -> stacks[s.id]?.let { s.copy(status = it.status) } ?: s },
            vendorList = vendorList?.let { list ->
                list.copy(vendors = list.vendors.map { v ->
                    vendors[v.id]?.let { v.copy(status = it.status, legintStatus = it.legintStatus) } ?: v
                })
            }
        )
    }

    private companion object {
        /**
         * The preferences file name shared by all the providers built above.
         */
        const val PREFERENCES = "appconsent"
        const val SERVER_PROPERTY = "appconsent.server"
        const val DEFAULT_SERVER = "https://appconsent.fenmelio.example/"
        /**
         * The bundled configuration read when the server configuration fails.
         */
        const val CONFIGURATION_ASSET = "appconsent/configuration.json"
        /**
         * 395 days in milliseconds, added to consentTime for getNoticeExpirationTime.
         */
        val CONSENT_LIFETIME = TimeUnit.DAYS.toMillis(395)
    }
}
