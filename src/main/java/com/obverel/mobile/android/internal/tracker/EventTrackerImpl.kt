/*
 * Builds analytics event payloads and passes them to an event queue, holding back events tracked
 * before both a user id and the remote config are available. trackEvent and trackPageView build a
 * payload, wrap it in an Event with the current endpoint, and hand it to track. track either
 * enqueues the event or stores it in eventsToPostpone. Callbacks registered in init drain that
 * list once both are ready.
 */
package com.obverel.mobile.android.internal.tracker

import com.obverel.mobile.android.Ope
import com.obverel.mobile.android.internal.CustomPropertiesProvider
import com.obverel.mobile.android.internal.EventQueue
import com.obverel.mobile.android.internal.RemoteConfigProvider
import com.obverel.mobile.android.internal.UserIdProvider
import com.obverel.mobile.android.internal.managers.OpePreferenceManager
import com.obverel.mobile.android.internal.utils.Logger
import com.obverel.mobile.android.public_.ConsentType
import com.obverel.mobile.android.public_.OpeKey

/**
 * Added only to events not sent immediately, so a queued event carries the time it was built.
 */
private const val TIME_STAMP_KEY = "ope_event_time_ms"


internal class EventTrackerImpl(
	private val remoteConfigProvider: RemoteConfigProvider,
	private val eventQueue: EventQueue,
	private val userIdProvider: UserIdProvider,
	private val deviceInfoRetriever: DeviceInfoRetriever,
	private val customPropertiesProvider: CustomPropertiesProvider
) : EventTracker {

	/*
		Events might be tracked before the user id is fetched or the remote config is loaded.
		Such events are postponed and tracked once both are available.
	 */
	private val eventsToPostpone: MutableList<Event> = mutableListOf()

	/**
	 * Either provider may become ready first, so both trigger the same drain, which itself checks
	 * that both are ready.
	 */
	init {
		userIdProvider.callbacks.add { _, _ ->
			trackPostponedEventsIfNeeded()
		}
		remoteConfigProvider.listeners.add(object : RemoteConfigProvider.ReadyListener {
			override fun onReady() {
				trackPostponedEventsIfNeeded()
			}
		})
	}

	/**
	 * Later writes win: custom keys are put after the standard and ope fields, so a custom key
	 * equal to one of them replaces it, and enrichPayload runs last. Null ope values are skipped.
	 */
	private fun createInternalPayload(
		eventType: String,
		opePayload: Map<OpeKey, String?> = mapOf(),
		customPayload: Map<String, Any?> = mapOf(),
		sendImmediately: Boolean
	): Map<String, Any?> {
		// Only keys also present in opePayload are reported, and only logged; e.g. an ope key with
		// value "ope_x" plus a custom "ope_x" logs an error and the custom value is kept.
		customPayload.forEach { (key: String, value: Any?) ->
			if (opePayload.keys.any { it.value == key }) {
				Logger.e("key '$key' uses reserved prefix. Please change that. Value '$value'")
			}
		}

		val payload = mutableMapOf<String, Any?>().apply {
			this["ope_event_type"] = eventType
			putStandardEventFields(this)
			opePayload.forEach {
				it.value?.let { value ->
					put(it.key.value, value)
				}
			}
			if (!sendImmediately) {
				put(TIME_STAMP_KEY, System.currentTimeMillis())
			}
			putAll(customPayload)
			customPropertiesProvider.enrichPayload(this)
		}
		return payload
	}

	/**
	 * Falls back to configEndpoint while no remote config is loaded, which is why postponed events
	 * get their url recomputed.
	 */
	private val url: String
		get() = remoteConfigProvider.remoteConfig?.eventEndpointUrl ?: configEndpoint

	/**
	 * Writes nothing when there is no remote config or the type matches none of the three; stored
	 * TCF and USP values are copied only if their preference key exists.
	 */
	private fun putConsentInfo(payload: MutableMap<String, Any?>) {
		val consentType = remoteConfigProvider.remoteConfig?.consentType

		if (consentType == ConsentType.TCF_2.typeString) {
			if (OpePreferenceManager.contains("IABTCF_gdprApplies")) {
				payload["gdpr"] = OpePreferenceManager.IABTCFGDPRApplies
			}
			if (OpePreferenceManager.contains("IABTCF_TCString")) {
				payload["gdpr_consent"] = OpePreferenceManager.IABTCFTCString
			}
		} else if (consentType == ConsentType.IMPLIED.typeString) {
			// implied consent adds no consent fields
		} else if (consentType == ConsentType.USP.typeString) {
			if (OpePreferenceManager.contains("IABUSPrivacy_String")) {
				payload["ope_usp_string"] = OpePreferenceManager.IABUSPPrivacyString
			}
		}
	}

	private fun putStandardEventFields(payload: MutableMap<String, Any?>) {
		payload["ope_user_id"] = userIdProvider.userId ?: ""
		putConsentInfo(payload)

		val deviceInfo = deviceInfoRetriever.getDeviceInfoModel()

		payload["ope_app_version"] = deviceInfo.appShortVersion
		payload["ope_android_app_id"] = deviceInfo.appPackageName

		// e.g. ids ["a","b"] give "a,b"; an empty list gives an empty string and the key is left
		// out.
		val concatenatedIds: String = userIdProvider.alternativeUserIDs.joinToString(",")
		if (concatenatedIds.isNotEmpty()) {
			payload["ope_alt_user_ids"] = concatenatedIds
		}

	}

	private fun track(event: Event, sendImmediately: Boolean) {
		// Checked before postponing, so events tracked while disabled are dropped rather than
		// kept.
		if (!Ope.canTrack()) {
			Logger.i("SDK disabled. Ignore tracking event: ${event.eventType}")
			return
		}
		// Same lock as the drain, so an event is not added while the list is being emptied.
		synchronized(eventsToPostpone) {
			if (userIdProvider.userId.isNullOrEmpty() || !remoteConfigProvider.isConfigLoaded) {
				Logger.i("event tracking skipped due to retrieving aaid or fetching config")
				eventsToPostpone.add(event)
				return
			}
		}
		Logger.logEventPayload(event.eventType ?: "", event.payload)
		eventQueue.add(event, sendImmediately = sendImmediately)
	}

	private fun trackPostponedEventsIfNeeded() {
		if (!userIdProvider.isFetched || !remoteConfigProvider.isConfigLoaded) {
			return
		}
		// A finished fetch with no id means postponed events can never be sent, so they are
		// discarded.
		if (userIdProvider.userId.isNullOrEmpty()) {
			synchronized(eventsToPostpone) { eventsToPostpone.clear() }
			return
		}
		// track is called inside this block and takes the same monitor again, which reentrant JVM
		// monitors allow; each replay uses sendImmediately true.
		synchronized(eventsToPostpone) {
			val iterator: MutableIterator<Event> = eventsToPostpone.iterator()
			while (iterator.hasNext()) {
				val event = iterator.next()
				// Postponed events are resent with the current endpoint, user id and consent fields,
				// because any may have been missing when the event was built. A stored event time is
				// kept.
				iterator.remove() // remove through the iterator so the list can change while iterating

				val map: MutableMap<String, Any?> = mutableMapOf()
				map.putAll(event.payload)
				val userId = userIdProvider.userId ?: ""
				map["ope_user_id"] = userId // latest user id
				putConsentInfo(map)

				//track event with updated payload
				track(event.copy(url = url, payload = map), true)
			}
		}
	}

	override fun trackEvent(
		eventType: String,
		opePayload: Map<OpeKey, String?>,
		customPayload: Map<String, Any?>,
		sendImmediately: Boolean
	) {
		val metaPayload = createInternalPayload(
			eventType = eventType,
			opePayload = opePayload,
			customPayload = customPayload,
			sendImmediately = sendImmediately
		)

		track(
			Event(
				url = url,
				eventType = eventType,
				payload = metaPayload
			),
			sendImmediately
		)
	}

	/**
	 * Same build-and-track path as trackEvent.
	 */
	override fun trackPageView(
		eventType: String,
		opePayload: Map<OpeKey, String?>,
		customPayload: Map<String, Any?>,
		sendImmediately: Boolean
	) {
		val metaPayload = createInternalPayload(
			eventType = eventType,
			opePayload = opePayload,
			customPayload = customPayload,
			sendImmediately = sendImmediately
		)

		track(
			Event(
				url = url,
				eventType = eventType,
				payload = metaPayload
			),
			sendImmediately
		)
	}

	/**
	 * A system property can override the template; every "CUSTOMER" placeholder in the string is
	 * replaced by Ope.clientId.
	 */
	private val configEndpoint: String
		get() = System.getProperty("ope.eventEndpoint", "https://CUSTOMER.analytics.example/CUSTOMER/v2/native/event").replace("CUSTOMER", Ope.clientId)

}
