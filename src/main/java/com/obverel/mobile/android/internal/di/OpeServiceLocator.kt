/*
 * Lazily builds and caches the SDK's shared components and wires them to each other through the
 * same provide functions. As a result, every provider here shares one OkHttpClient, Gson,
 * AsyncManager and RemoteConfigProvider. init must run first, because it stores the Context and
 * remote config defaults that several providers read, plus the pinning flag and the config URL.
 * Each provider returns its cached instance when one exists. Otherwise it builds the instance,
 * pulls in dependencies recursively and stores the result.
 */
package com.obverel.mobile.android.internal.di

import android.annotation.SuppressLint
import android.content.Context

import com.google.gson.Gson
import com.obverel.mobile.android.internal.AsyncManager
import com.obverel.mobile.android.internal.AsyncManagerImpl
import com.obverel.mobile.android.internal.CustomPropertiesProvider
import com.obverel.mobile.android.internal.CustomPropertiesProviderImpl
import com.obverel.mobile.android.internal.EventQueue
import com.obverel.mobile.android.internal.EventQueueImpl
import com.obverel.mobile.android.internal.RemoteConfigProvider
import com.obverel.mobile.android.internal.RemoteConfigProviderImpl
import com.obverel.mobile.android.internal.SHA256Extractor
import com.obverel.mobile.android.internal.UserIdProvider
import com.obverel.mobile.android.internal.UserIdProviderImpl
import com.obverel.mobile.android.internal.audiences.AudienceRetriever
import com.obverel.mobile.android.internal.audiences.AudienceRetrieverImpl
import com.obverel.mobile.android.internal.privacy.OpePrivacyWebDialogProvider
import com.obverel.mobile.android.internal.tracker.DefaultEventSender
import com.obverel.mobile.android.internal.tracker.DeviceInfoRetriever
import com.obverel.mobile.android.internal.tracker.EventSender
import com.obverel.mobile.android.internal.tracker.EventTracker
import com.obverel.mobile.android.internal.tracker.EventTrackerImpl
import com.obverel.mobile.android.internal.tracker.InitSdkTracker
import com.obverel.mobile.android.internal.utils.ApplicationStateUtils
import com.obverel.mobile.android.internal.utils.ApplicationStateUtilsImpl
import com.obverel.mobile.android.public_.RemoteConfigDefaults

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * The object keeps the given Context in a static field, so whatever Context init receives stays
 * reachable for as long as the process runs.
 */
@SuppressLint("StaticFieldLeak")
internal object OpeServiceLocator {

    private var applicationStateUtils: ApplicationStateUtils? = null
    private var asyncManager: AsyncManager? = null
    private var audienceRetriever: AudienceRetriever? = null
    /**
     * Declared lateinit, so any provider that reads context before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Empty when init received an empty client id; the value is read only once, when the
     * RemoteConfigProvider is first built.
     */
    private var configUrl: String = ""
    private var customPropertiesProvider: CustomPropertiesProvider? = null
    private var deviceInfoRetriever: DeviceInfoRetriever? = null
    private var eventQueue: EventQueue? = null
    private var eventSender: DefaultEventSender? = null
    private var eventTracker: EventTracker? = null
    private var gson: Gson? = null
    private var initSdkTracker: InitSdkTracker? = null
    /**
     * Read only when the OkHttpClient is first built, so changing it afterwards through init has
     * no effect on the cached client.
     */
    private var isPinningEnabled: Boolean = true
    private var okHttpClient: OkHttpClient? = null
    private var privacyWebDialogProvider: OpePrivacyWebDialogProvider? = null
    private lateinit var remoteConfigDefaults: RemoteConfigDefaults
    private var remoteConfigProvider: RemoteConfigProvider? = null
    private var sha256Extractor: SHA256Extractor? = null
    private var userIdProvider: UserIdProvider? = null

    /**
     * Only stores values and does not reset cached instances, so a second call after any provider
     * has run leaves earlier objects using the old context, pinning flag and URL.
     */
    @JvmStatic
    fun init(
            context: Context,
            isPinningEnable: Boolean,
            clientId: String,
            remoteConfigDefaults: RemoteConfigDefaults
    ) {
        this.context = context
        isPinningEnabled = isPinningEnable
        // For client id acme, every CUSTOMER in the template becomes acme; an empty id leaves
        // configUrl empty.
        configUrl = if (clientId.isNotEmpty()) buildRemoteConfigUrl(clientId) else ""
        this.remoteConfigDefaults = remoteConfigDefaults
    }

    /*
     * Provide functions
     *
     */

    @JvmStatic
    fun provideApplicationStateUtils(): ApplicationStateUtils =
            applicationStateUtils ?: ApplicationStateUtilsImpl().also {
                applicationStateUtils = it
            }

    @JvmStatic
    fun provideAsyncManager(): AsyncManager =
            asyncManager ?: AsyncManagerImpl().also {
                asyncManager = it
            }

    /**
     * Reuses the cached client, Gson and AsyncManager, so audience fetches share the SDK's pinning
     * setup and its main-thread dispatch.
     */
    @JvmStatic
    fun provideAudienceRetriever(): AudienceRetriever =
            audienceRetriever ?: AudienceRetrieverImpl(
                    okHttpClient = provideOkHttpClient(),
                    gson = provideGson(),
                    asyncManager = provideAsyncManager()
            ).also {
                audienceRetriever = it
            }

    @JvmStatic
    fun provideCustomPropertiesProvider(): CustomPropertiesProvider =
            customPropertiesProvider ?: CustomPropertiesProviderImpl().also {
                customPropertiesProvider = it
            }

    /**
     * Reads context, so init must come before the first call; the instance is built once and then
     * reused.
     */
    @JvmStatic
    fun provideDeviceInfoRetriever(): DeviceInfoRetriever =
            deviceInfoRetriever ?: DeviceInfoRetriever(context).also {
                deviceInfoRetriever = it
            }

    /**
     * Building the queue may first build the sender, the OkHttpClient and the
     * RemoteConfigProvider; all are cached, so later providers reuse them.
     */
    @JvmStatic
    fun provideEventQueue(): EventQueue =
            eventQueue ?: EventQueueImpl(
                    context = context,
                    eventSender = provideEventSender(),
                    asyncManager = provideAsyncManager(),
                    remoteConfigProvider = provideRemoteConfigProvider()
            ).also {
                eventQueue = it
            }

    @JvmStatic
    fun provideEventSender(): EventSender =
            eventSender ?: DefaultEventSender(
                    okHttpClient = provideOkHttpClient(),
                    gson = provideGson()
            ).also {
                eventSender = it
            }

    /**
     * Top of the tracking graph: the first call builds every dependency that is still missing, in
     * argument order.
     */
    @JvmStatic
    fun provideEventTracker(): EventTracker =
            eventTracker ?: EventTrackerImpl(
                    remoteConfigProvider = provideRemoteConfigProvider(),
                    eventQueue = provideEventQueue(),
                    userIdProvider = provideUserIdProvider(),
                    deviceInfoRetriever = provideDeviceInfoRetriever(),
                    customPropertiesProvider = provideCustomPropertiesProvider()
            ).also {
                eventTracker = it
            }

    @JvmStatic
    fun provideGson(): Gson =
            gson ?: Gson().also {
                gson = it
            }

    /**
     * The UserIdProvider instance is passed as advertisingIdProvider, so one object fills both
     * roles.
     */
    @JvmStatic
    fun provideInitSdkTracker(): InitSdkTracker =
            initSdkTracker ?: InitSdkTracker(
                    eventTracker = provideEventTracker(),
                    advertisingIdProvider = provideUserIdProvider(),
                    deviceInfoRetriever = provideDeviceInfoRetriever()
            ).also {
                initSdkTracker = it
            }

    /**
     * When pinning is on, the client accepts certificates for hosts matching **.cloud.example only
     * if their key hash matches the value from SHA256Extractor. That pattern covers the domain and
     * its subdomains at any depth, and building the extractor needs context. Other hosts are not
     * pinned.
     */
    @JvmStatic
    fun provideOkHttpClient(): OkHttpClient =
            okHttpClient ?: with(provideOkHttpClientBuilder()) {
                if (isPinningEnabled) {
                    certificatePinner(
                            CertificatePinner.Builder()
                                    .add("**.cloud.example", provideSHA256Extractor().extract())
                                    .build()
                    )
                }
                build()
            }.also {
                okHttpClient = it
            }

    /**
     * Returns a new builder on every call and never caches it, with 60-second connect and read
     * timeouts; provideOkHttpClient adds pinning to its own copy only.
     */
    @JvmStatic
    fun provideOkHttpClientBuilder(): OkHttpClient.Builder =
            OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)

    @JvmStatic
    fun providePrivacyWebDialogProvider(): OpePrivacyWebDialogProvider =
            privacyWebDialogProvider ?: OpePrivacyWebDialogProvider().also {
                privacyWebDialogProvider = it
            }

    /**
     * configUrl and remoteConfigDefaults are captured here, so init must have run before the first
     * call.
     */
    @JvmStatic
    fun provideRemoteConfigProvider(): RemoteConfigProvider =
            remoteConfigProvider ?: RemoteConfigProviderImpl(
                    remoteConfigUrl = configUrl,
                    remoteConfigDefaults = remoteConfigDefaults,
                    asyncManager = provideAsyncManager(),
                    okHttpClient = provideOkHttpClient()
            ).also {
                remoteConfigProvider = it
            }

    @JvmStatic
    fun provideSHA256Extractor(): SHA256Extractor =
            sha256Extractor ?: SHA256Extractor(context).also {
                sha256Extractor = it
            }

    @JvmStatic
    fun provideUserIdProvider(): UserIdProvider =
            userIdProvider ?: UserIdProviderImpl(
                    context = context,
                    asyncManager = provideAsyncManager(),
                    remoteConfigProvider = provideRemoteConfigProvider()
            ).also {
                userIdProvider = it
            }

    /*
     * end of provide functions
     */

    private fun buildRemoteConfigUrl(clientId: String) =
            System.getProperty("ope.remoteConfigUrl", "https://CUSTOMER.cloud.example/mobile-sdk/config.json").replace("CUSTOMER", clientId)
}
