/*
 * Contract for recording events and page views, each with a type, predefined keyed values,
 * free-form values and a send-at-once flag that defaults to true.
 */
package com.obverel.mobile.android.internal.tracker

import com.obverel.mobile.android.public_.OpeKey

internal interface EventTracker {
	fun trackEvent(
		eventType: String,
		opePayload: Map<OpeKey, String?> = emptyMap(),
		customPayload: Map<String, Any?> = emptyMap(),
		sendImmediately: Boolean = true
	)

	fun trackPageView(
		eventType: String,
		opePayload: Map<OpeKey, String?> = emptyMap(),
		customPayload: Map<String, Any?> = emptyMap(),
		sendImmediately: Boolean = true
	)
}
