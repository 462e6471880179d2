package com.obverel.mobile.android.internal.tracker

/**
 * One event to POST: the payload goes as JSON to url. timeStamp (ms) is the creation time the
 * queue uses for its age check.
 */
internal data class Event(
	val url: String,
	val eventType: String?,
	val payload: Map<String, Any?>,
	val timeStamp: Long = System.currentTimeMillis()
)
