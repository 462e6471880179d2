/*
 * Works out one user id for the device and hands it to callbacks, preferring the advertising id,
 * then a stored login id, then an install UUID. fetchAdvertisingId allows one fetch at a time,
 * guarded by isFetching and isFetched under a lock on callbacks, and queues callers that arrive
 * while a fetch runs. After the fetch, handleCallback reads the install id, picks the main and
 * alternative ids, and notifyCallbacks delivers them on the main thread. setLoginData and logout
 * change loginId and call fetchAdvertisingId again; once a fetch has finished, that call reuses
 * the cached advertising id.
 */
package com.obverel.mobile.android.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.obverel.mobile.android.internal.managers.OpePreferenceManager
import com.obverel.mobile.android.internal.utils.Encryptor
import com.obverel.mobile.android.internal.utils.Logger

internal open class UserIdProviderImpl(
    private val context: Context,
    private val asyncManager: AsyncManager,
    private val remoteConfigProvider: RemoteConfigProvider
) : UserIdProvider {

    override var advertisingId: String? = null
    /**
     * isFetching and isFetched only change inside synchronized(callbacks).
     */
    private var isFetching = false
    override var isFetched = false
    override var userId: String? = null
    /**
     * Starts true and only becomes false when the client reports that tracking is not limited;
     * nothing here sets it back to true.
     */
    override var isLimitAdTrackingEnabled: Boolean = true
    override val callbacks: MutableSet<(String?, Throwable?) -> Unit> = mutableSetOf()
    override var alternativeUserIDs: List<String> = listOf()
    /**
     * Read from preferences at construction; setLoginData and logout update both this field and
     * the stored value.
     */
    private var loginId: String? = OpePreferenceManager.loginId
    override var uuid: String? = null

    /**
     * Example: with customIdentifierGeneratedUUID "dev", uuid "abc" and loginId null,
     * listOf(LOGIN, UUID) gives ["dev:abc"], because mapNotNull drops the null login entry.
     */
    private fun buildAlternativeUserIDs(alternativeSpaces: List<IDSPace>) {
        alternativeUserIDs = alternativeSpaces.mapNotNull { pace ->
            when (pace) {
                IDSPace.UUID -> {
                    buildIdentifier(remoteConfigProvider.remoteConfig?.customIdentifierGeneratedUUID, uuid)
                }
                IDSPace.LOGIN -> {
                    loginId
                }

                else -> null
            }
        }
    }

    // Prefixes the id with its id space when both are present.
    private fun buildIdentifier(idSpace: String?, id: String?): String? {
        // ("aaid", "123") gives "aaid:123", (null, "123") gives "123", and ("x", "") gives null.
        return when {
            id.isNullOrEmpty() -> null
            idSpace.isNullOrEmpty() -> id
            else -> "$idSpace:$id"
        }
    }


    override fun fetchAdvertisingId(callback: (String?, Throwable?) -> Unit) {
        Logger.d("fetching aaid")
        synchronized(callbacks) {
            // No new request is made, but handleCallback still picks the id against the current
            // loginId.
            if (isFetched) {
                Logger.d("aaid already fetched")
                handleCallback(Result.success(advertisingId), callback)
                return
            }
            // The queued callback runs in notifyCallbacks once the running fetch ends.
            if (isFetching) {
                Logger.d("aaid fetching")
                callbacks.add(callback)
                return
            }
            isFetching = true
        }
        asyncManager.runAsync {
            // A thrown error becomes a failed Result, so a fallback id is still reported along
            // with the error.
            val aaidResult = runCatching {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                var aaidData: String? = null
                // With tracking limited the result is a success holding null, so the login or UUID
                // fallback is used.
                if (!info.isLimitAdTrackingEnabled) {
                    Logger.d("aaid fetched")
                    isLimitAdTrackingEnabled = false
                    aaidData = info.id
                } else {
                    Logger.d("aaid isLimitAdTrackingEnabled = true")
                }
                return@runCatching aaidData
            }
            // These flags flip before delivery, so later callers take the already-fetched path
            // instead of being queued.
            synchronized(callbacks) {
                isFetching = false
                isFetched = true
            }
            handleCallback(aaidResult, callback)
        }
    }


    override fun logout() {
        loginId = null
        OpePreferenceManager.removeByKey("ope_loginId")
        fetchAdvertisingId { _, _ ->
            Logger.d("Logout")
        }
    }

    override fun setLoginData(account: String, idSpace: String) {
        // The account is encrypted before the id space is prefixed.
        loginId = buildIdentifier(idSpace, Encryptor.encrypt(account))
        OpePreferenceManager.loginId = "$loginId"
        fetchAdvertisingId { _, _ ->
            Logger.d("Set loginData")
        }
    }

    private fun handleCallback(aaidResult: Result<String?>, callback: (String?, Throwable?) -> Unit) {
        asyncManager.runAsync {
            runCatching {
                // A failure here is ignored, and uuid keeps its previous value, which is null on
                // the first run.
                val uuidData = Installation.getDeviceId(context)
                uuid = uuidData
            }
            advertisingId = aaidResult.getOrNull()
            val aaidError = aaidResult.exceptionOrNull()
            when {
                // Whichever id is chosen as the main one is left out of alternativeUserIDs.
                advertisingId != null -> {
                    buildAlternativeUserIDs(listOf(IDSPace.LOGIN, IDSPace.UUID))
                    notifyCallbacks(buildIdentifier(ID_SPACE_AAID, advertisingId), aaidError, callback)
                }

                loginId != null -> {
                    buildAlternativeUserIDs(listOf(IDSPace.UUID))
                    notifyCallbacks(loginId, aaidError, callback)
                }

                else -> {
                    val idSpace = remoteConfigProvider.remoteConfig?.customIdentifierGeneratedUUID
                    buildAlternativeUserIDs(emptyList())
                    notifyCallbacks(buildIdentifier(idSpace, uuid), aaidError, callback)
                }
            }
        }
    }

    /**
     * Runs on the main thread. The caller's callback fires first, then each queued one once,
     * taken off the queue before it runs.
     */
    private fun notifyCallbacks(id: String?, error: Throwable?, callback: (String?, Throwable?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            userId = id
            callback.invoke(userId, error)
            val pending = synchronized(callbacks) {
                callbacks.toList().also { callbacks.clear() }
            }
            pending.forEach { it.invoke(userId, error) }
        }
    }


    enum class IDSPace {
        AAID, LOGIN, UUID
    }

    companion object {

        /**
         * Prefix for the advertising id, giving "aaid:<id>".
         */
        const val ID_SPACE_AAID = "aaid"
    }
}
