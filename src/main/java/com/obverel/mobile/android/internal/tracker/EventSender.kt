package com.obverel.mobile.android.internal.tracker

internal interface EventSender {
	/**
	 * Blocks until the server answers; throws on failure.
	 */
	fun sendEventSync(event: Event)
}
