package com.obverel.mobile.android

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentManager

import com.obverel.mobile.android.internal.audiences.AudiencesListener
import com.obverel.mobile.android.internal.di.OpeServiceLocator
import com.obverel.mobile.android.internal.managers.OpePreferenceManager
import com.obverel.mobile.android.internal.utils.ApplicationStateUtils
import com.obverel.mobile.android.internal.utils.Logger
import com.obverel.mobile.android.public_.OpeKey
import com.obverel.mobile.android.public_.RemoteConfigDefaults

/**
 * start passes on only applicationContext, which lives as long as the process.
 */
@SuppressLint("StaticFieldLeak")
object Ope {

    @JvmStatic
    var isInitialized: Boolean = false
        private set

    @JvmStatic
    var shouldLogToConsole: Boolean = true
        private set

    @JvmStatic
    lateinit var clientId: String
        private set

    /**
     * Initialize the SDK.
     * @param context The application's context
     * @param clientId The client Id used for api calls
     * @param shouldLogToConsole Weather or not we should log to console
     * @param isPinningEnable Weather or not we should always pin the certificate on request.
     */
    @JvmStatic
    fun start(
        context: Context,
        clientId: String,
        shouldLogToConsole: Boolean,
        remoteConfigDefaults: RemoteConfigDefaults,
        isPinningEnable: Boolean = true
    ) {
        // Later calls to start are ignored, so a different clientId or different defaults passed
        // then have no effect.
        if (isInitialized) {
            return
        }
        Ope.clientId = clientId
        Ope.shouldLogToConsole = shouldLogToConsole
        // Both setups must run before canTrack below, which reads the remote config and the stored
        // enabled flag.
        OpeServiceLocator.init(
            context.applicationContext,
            isPinningEnable,
            clientId,
            remoteConfigDefaults
        )
        OpePreferenceManager.init(context.applicationContext)

        // The flag is set before the listener is registered, so the sendPendingEvents call it
        // triggers passes checkIsInitialized.
        isInitialized = true

        // A disabled SDK still finishes start. Registration and the remote config fetch happen
        // either way.
        if (!canTrack()) {
            Logger.i("SDK is disabled")
        }

        OpeServiceLocator.provideApplicationStateUtils().addListeners(applicationStateUtilsListener)

        // The init event is logged from the fetch callback, after the remote config request
        // completes, not when start returns.
        OpeServiceLocator.provideRemoteConfigProvider()
            .fetchRemoteConfig { OpeServiceLocator.provideInitSdkTracker().logInit() }
    }

    /**
     * @return True if SDK is enable.
     */
    @JvmStatic
    fun isEnabled(): Boolean {
        return OpePreferenceManager.isOpeEnabled
    }

    /**
     * Enables the SDK.
     */
    @JvmStatic
    fun enable() {
        OpePreferenceManager.isOpeEnabled = true
    }

    /**
     * Disables the SDK.
     */
    @JvmStatic
    fun disable() {
        OpePreferenceManager.isOpeEnabled = false
    }

    /**
     * Track a pageview event.
     * @param eventType String representation of the event type
     * @param opePayload A map of additional predefined [OPE payloads][OpeKey] to attach to the event
     * @param customPayload A map of additional custom key value pairs to attach to the event
     * @param sendImmediately If the event should be added to the queue immediately to be sent to the cloud OPE server
     */
    @JvmStatic
    fun trackPageView(
        eventType: String,
        opePayload: Map<OpeKey, String> = emptyMap(),
        customPayload: Map<String, Any?> = emptyMap(),
        sendImmediately: Boolean = true
    ) {
        checkIsInitialized()

        OpeServiceLocator.provideEventTracker()
            .trackPageView(eventType, opePayload, customPayload, sendImmediately)
    }

    /**
     * Track a custom event.
     * @param eventType String representation of the event type
     * @param opePayload A map of additional predefined [OPE payloads][OpeKey] to attach to the event
     * @param customPayload A map of additional custom key value pairs to attach to the event
     * @param sendImmediately If the event should be added to the queue immediately to be sent to the cloud OPE server
     */
    @JvmStatic
    fun trackEvent(
        eventType: String,
        opePayload: Map<OpeKey, String> = emptyMap(),
        customPayload: Map<String, Any> = emptyMap(),
        sendImmediately: Boolean = true
    ) {
        checkIsInitialized()

        OpeServiceLocator.provideEventTracker()
            .trackEvent(eventType, opePayload, customPayload, sendImmediately)
    }

    /**
     * Fetch audiences
     * @param pageUrl The URL of the page where the audience is being shown.
     * @param listener A listener to receive the results of the audience fetch request.
     */
    @JvmStatic
    fun fetchAudiences(pageUrl: String, listener: AudiencesListener) {
        checkIsInitialized()
        OpeServiceLocator.provideAudienceRetriever().fetchAudiences(pageUrl, listener)
    }

    /**
     * Sends the pending events to the cloud OPE server.
     */
    @JvmStatic
    fun sendPendingEvents() {
        checkIsInitialized()

        OpeServiceLocator.provideEventQueue().sendPendingEvents()
    }

    /**
     * Logins a user with their id and alternate id space.
     * @param account The login id of the user
     * @param idSpace The alternate id space the id belongs to (should not be localized, we recommend to use a url)
     */
    @JvmStatic
    fun login(account: String, idSpace: String) {
        // login and logout do not call checkIsInitialized, unlike the tracking calls.
        OpeServiceLocator.provideUserIdProvider().setLoginData(account, idSpace)
    }

    /**
     * Removes any data related to the logged in user.
     */
    @JvmStatic
    fun logout() {
        OpeServiceLocator.provideUserIdProvider().logout()
    }

    /**
     * Open a Webview to display the privacy policy.
     * @param fragmentManager The android fragment manager used to show the dialog.
     * @param resultCallback A function to call if/when the webview closed.
     */
    @JvmStatic
    fun showPrivacyWebView(
        fragmentManager: FragmentManager,
        resultCallback: (() -> Unit)? = null
    ) {
        // There is no init check here, so before start this throws on reading clientId.
        val privacyPageUrl = Config.Api.PRIVACY_PAGE_URL.replace(Config.Api.CUSTOMER, clientId)
        OpeServiceLocator.providePrivacyWebDialogProvider()
            .showPrivacyPage(fragmentManager, privacyPageUrl, resultCallback)
    }

    /**
     * Set a custom property to the collection.
     * @param propertyName The name of the property
     * @param propertyValue The value of the property
     */
    @JvmStatic
    fun setCustomProperty(propertyName: String, propertyValue: String?) {
        checkIsInitialized()
        OpeServiceLocator.provideCustomPropertiesProvider()
            .setCustomProperty(propertyName, propertyValue)
    }

    /**
     * Clear the custom property collection.
     */
    @JvmStatic
    fun clearAllCustomProperties() {
        checkIsInitialized()
        OpeServiceLocator.provideCustomPropertiesProvider().clearAllCustomProperties()
    }

    /**
     * Only the flag is reset. clientId keeps its value, and a later start calls addListeners
     * again.
     */
    @JvmStatic
    @VisibleForTesting
    internal fun destroy() {
        isInitialized = false
    }

    /**
     * Helper method to create an identifier that can be used in [login].
     *
     * <br/>
     * Identifiers must conform to: `:\S+`
     *
     * <br/>
     * @param nameSpace The nameSpace of of the identifier, this should point to a schema (a url is recommended since it can be hosted)
     * @param identifier The identifier for the user
     * @return The identifier combining the namespace and the identifier.
     */
    @JvmStatic
    fun buildIdentifier(nameSpace: String, identifier: String): String {
        // No check against the documented pattern is made, e.g. ("ns", "42") gives "ns:42" and
        // ("ns", "") gives "ns:".
        return "$nameSpace:$identifier"
    }

    @JvmStatic
    fun canTrack(): Boolean {
        // If there is no remote config yet (null), the SDK counts as not disabled, and the result
        // depends only on the stored preference.
        val isSdkEnable = !(OpeServiceLocator.provideRemoteConfigProvider()
            .remoteConfig?.shouldDisableSdk ?: false)
        return isEnabled() && isSdkEnable
    }

    private fun checkIsInitialized() {
        // Every API that calls this throws IllegalStateException until start has run.
        if (!isInitialized) throw IllegalStateException("Sdk was not initialized. Please call Ope.start() first")
    }

    /**
     * Application state listener used to check if we need to send pending event.
     */
    private val applicationStateUtilsListener = object : ApplicationStateUtils.Listener {
        override fun onMoveToBackground() {
            if (canTrack()) {
                // If the remote config is null, pending events are still dispatched when the app
                // suspends.
                if (OpeServiceLocator.provideRemoteConfigProvider()
                        .remoteConfig?.shouldDispatchPendingEventsOnAppSuspend ?: true
                ) {
                    sendPendingEvents()
                }
            }
        }
    }
}
