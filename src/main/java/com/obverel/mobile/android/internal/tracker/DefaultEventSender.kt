package com.obverel.mobile.android.internal.tracker

import android.accounts.NetworkErrorException
import com.google.gson.Gson
import com.obverel.mobile.android.internal.misc.exceptions.OnePlusXException
import com.obverel.mobile.android.internal.utils.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POSTs the payload as JSON to the event's url. A non-2xx answer throws OnePlusXException with
 * the HTTP code; transport failures throw the IOException.
 */
internal class DefaultEventSender(
	private val okHttpClient: OkHttpClient,
	private val gson: Gson
) : EventSender {

	override fun sendEventSync(event: Event) {
		Logger.d("POST: event ${event.eventType} to url = ${event.url}")
		val request = Request.Builder()
			.url(event.url)
			.post(gson.toJson(event.payload).toRequestBody("application/json; charset=utf-8".toMediaType()))
			.build()
		okHttpClient.newCall(request).execute().use { response ->
			if (!response.isSuccessful) {
				throw OnePlusXException(response.code, NetworkErrorException("status code = ${response.code}"))
			}
		}
	}
}
