/*
 * Supplies the SDK's RemoteConfig from one of three sources: a JSON document fetched over HTTP, a
 * JSON copy kept in OpePreferenceManager, or RemoteConfigDefaults. Construction fills remoteConfig
 * at once from the defaults or the cache, but does not mark it loaded. fetchRemoteConfig downloads
 * the config when a URL is set, stores a successfully parsed copy in the cache, then reads the
 * cache back. The callback therefore receives the cached values completed by defaults, or plain
 * defaults if the cache cannot be read. Every completed path ends in configWasRead, which sets
 * isConfigLoaded, calls the callback and notifies each listener.
 */
package com.obverel.mobile.android.internal

import com.google.gson.Gson
import com.obverel.mobile.android.internal.managers.OpePreferenceManager
import com.obverel.mobile.android.internal.model.RemoteConfig
import com.obverel.mobile.android.internal.utils.Logger
import com.obverel.mobile.android.public_.RemoteConfigDefaults
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class RemoteConfigProviderImpl(
    private val remoteConfigUrl: String?,
    private val remoteConfigDefaults: RemoteConfigDefaults,
    private val asyncManager: AsyncManager,
    private val okHttpClient: OkHttpClient
) : RemoteConfigProvider {

    /**
     * Listeners receive onReady after every completed fetch, not only the first, and nothing here
     * removes them.
     */
    override val listeners = mutableSetOf<RemoteConfigProvider.ReadyListener>()

    override var remoteConfig: RemoteConfig? = null
        private set

    /**
     * Set only in configWasRead and never reset. It stays false until the first fetchRemoteConfig
     * completes, even though init has already given remoteConfig a value.
     */
    private var isLoaded = false
    private val gson: Gson by lazy { Gson() }

    override val isConfigLoaded: Boolean
        get() = isLoaded

    init {
        if (remoteConfigUrl == null) {
            remoteConfig = remoteConfigDefaults
        } else {
            // No callback is passed here, so listeners are not notified and isLoaded stays false.
            readConfigFromCacheOrUseDefaults()
        }
    }

    /**
     * With no URL, the callback receives the defaults set in init synchronously on the calling
     * thread. Otherwise the result arrives later from the OkHttp callback.
     */
    override fun fetchRemoteConfig(callback: (RemoteConfig) -> Unit) {
        if (remoteConfigUrl == null) {
            Logger.d("Using defaults config because remoteConfigUrl = null")
            configWasRead(callback)
        } else {
            fetchConfigFromRemoteSource(remoteConfigUrl, callback)
        }
    }

    /**
     * isLoaded is set before the callback and listeners run, so they already see isConfigLoaded as
     * true.
     */
    private fun configWasRead(callback: (RemoteConfig) -> Unit) {
        println("configWasRead")
        isLoaded = true
        remoteConfig?.let(callback)
        listeners.forEach { it.onReady() }
    }

    private fun fetchConfigFromRemoteSource(
        remoteConfigUrl: String,
        callback: (RemoteConfig) -> Unit
    ) {
        Logger.d("GET: remote config from url = $remoteConfigUrl")
        val request = Request.Builder()
            .addHeader("Content-Type", "application/json")
            .url(remoteConfigUrl)
            .build()
        // enqueue returns immediately, and exactly one of onFailure or onResponse later completes
        // the fetch.
        okHttpClient.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.e(e, "Error fetch remote config")
                    println("Network fail")
                    // On a transport error the callback still runs, with the last cached config or
                    // the defaults.
                    readConfigFromCacheOrUseDefaults(callback)
                }

                override fun onResponse(call: Call, response: Response) {
                    asyncManager.runAsync {
                        if (response.isSuccessful) {
                            println("Network response success")
                            Logger.d("Remote config fetched successfully")
                            // A malformed body is only logged. The cache keeps its previous
                            // contents, and the fallback read below supplies the result.
                            val config: Result<RemoteConfig> = runCatching {
                                gson.fromJson(response.body?.charStream(), RemoteConfig::class.java)
                            }
                            config.onFailure {
                                Logger.e(
                                    it,
                                    "Error parse remote config from JSON",
                                )
                            }
                            if (config.isSuccess) {
                                Logger.d("Remote config parsed from JSON successfully")
                                writeRemoteConfigToCache(config.getOrThrow())
                            }
                        } else {
                            // A status outside 200..299 also leaves the cache untouched.
                            Logger.e(IllegalStateException("Error fetch remote config http code: ${response.code}"))
                            println("Network bad response")
                        }
                        // The response is closed on both branches before the cache read.
                        response.close()
                        // The cache is read back instead of passing the parsed object on, so
                        // fields missing from the download are filled from the defaults.
                        readConfigFromCacheOrUseDefaults(callback)
                    }
                }
            },
        )
    }

    private fun readConfigFromCacheOrUseDefaults(callback: ((RemoteConfig) -> Unit)? = null) {
        runCatching {
            // A null result fills every field from the defaults. A cache holding only
            // eventEndpointUrl keeps that URL and takes the other six fields from
            // remoteConfigDefaults.
            gson.fromJson(OpePreferenceManager.remoteConfig, RemoteConfig::class.java)
        }.apply {
            onSuccess {
                Logger.d("Read config from cache successfully")
                // Each value missing from the cached config falls back to the defaults
                remoteConfig = RemoteConfig(
                    consentType = it?.consentType ?: remoteConfigDefaults.consentType,
                    customIdentifiersHashingConfig = it?.customIdentifiersHashingConfig
                        ?: remoteConfigDefaults.customIdentifiersHashingConfig,
                    eventEndpointUrl = it?.eventEndpointUrl
                        ?: remoteConfigDefaults.eventEndpointUrl,
                    queueDispatchConfig = it?.queueDispatchConfig
                        ?: remoteConfigDefaults.queueDispatchConfig,
                    shouldDisableSdk = it?.shouldDisableSdk
                        ?: remoteConfigDefaults.shouldDisableSdk,
                    customIdentifierGeneratedUUID = it?.customIdentifierGeneratedUUID
                        ?: remoteConfigDefaults.customIdentifierGeneratedUUID,
                    shouldDispatchPendingEventsOnAppSuspend = it?.shouldDispatchPendingEventsOnAppSuspend
                        ?: remoteConfigDefaults.shouldDispatchPendingEventsOnAppSuspend,
                )
                callback?.let { configWasRead(it) }
            }
            onFailure {
                Logger.e(
                    it,
                    "Error read from cache. Using default config",
                )
                // A parse error discards the stored JSON entirely in favour of the defaults.
                remoteConfig = remoteConfigDefaults
                callback?.let { configWasRead(it) }
            }
        }
    }

    /**
     * Failures are only logged, so the read that follows still returns whatever the cache held
     * before.
     */
    private fun writeRemoteConfigToCache(remoteConfig: RemoteConfig) {
        runCatching {
            val strConfig = gson.toJson(remoteConfig)
            OpePreferenceManager.remoteConfig = strConfig
            println("Config cached")
        }.onFailure { Logger.e(it, "Error write remote config to cache") }
    }
}
