/*
 * Talks to the consent server over OkHttp. It sends GETs with the app key as a query parameter for
 * hello, notice and configuration, and POSTs JSON maps for consents, external ids, floating
 * purposes and location. Every request goes through call, which runs synchronously and throws
 * IOException on a non-2xx status or an empty body, so callers must catch it. checkForUpdate wraps
 * hello in a flow on the IO dispatcher. It keeps the last reply in mutable fields shared across
 * calls.
 */
package com.fenmelio.appconsent.core.repository

import ac.AcError
import ac.Api
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.util.getConsentables
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * JSON calls to the consent server at baseUrl (ending with '/'); all but checkForUpdate block.
 * With the rate limiter, a hello reply is reused for a minute.
 */
internal class ConsentRepository(private val baseUrl: String, private val gson: Gson, useRateLimiter: Boolean) {

    private val client = OkHttpClient()
    /**
     * A zero interval fails every cache check, so each hello goes to the server.
     */
    private val helloInterval = if (useRateLimiter) TimeUnit.MINUTES.toMillis(1) else 0L
    private var lastHello: Api.HelloReply? = null
    private var lastHelloTime = 0L

    fun checkForUpdate(appKey: String): Flow<Api.HelloReply> = flow {
        val now = System.currentTimeMillis()
        // With the limiter, a reply fetched at t=0 is reused at t=59,999 ms and fetched again at
        // t=60,000.
        val reply = lastHello?.takeIf { now - lastHelloTime < helloInterval }
            ?: get("hello", appKey, Api.HelloReply::class.java).also {
                lastHello = it
                lastHelloTime = now
            }
        emit(reply)
    }.flowOn(Dispatchers.IO)

    fun getNotice(appKey: String): Notice = get("notice", appKey, Notice::class.java)

    fun getConfiguration(appKey: String): Configuration = get("configuration", appKey, Configuration::class.java)

    /**
     * Success means the server answered with an ErrorResponse equal to the default instance, with
     * no field set. Any other answer gives false, while transport errors still throw.
     */
    fun saveConsents(appKey: String, userId: String, state: State): Boolean = post(
        "consents", mapOf(
            "appKey" to appKey,
            "userId" to userId,
            "consentTime" to state.consentTime,
            "consentMode" to state.consentMode,
            "consentables" to state.getConsentables(),
            "stacks" to state.notice?.stacks.orEmpty(),
            "vendors" to state.vendorList?.vendors.orEmpty()
        )
    ) == AcError.ErrorResponse.getDefaultInstance()

    fun saveExternalIds(appKey: String, userId: String, externalIds: Map<String, String>): AcError.ErrorResponse =
        post("externalids", mapOf("appKey" to appKey, "userId" to userId, "externalIds" to externalIds))

    fun saveFloatingPurposes(appKey: String, userId: String, floatingPurposes: Map<String, Boolean>): AcError.ErrorResponse =
        post("floatingpurposes", mapOf("appKey" to appKey, "userId" to userId, "floatingPurposes" to floatingPurposes))

    fun saveLocation(appKey: String, userId: String, latitude: Double, longitude: Double): AcError.ErrorResponse =
        post("location", mapOf("appKey" to appKey, "userId" to userId, "latitude" to latitude, "longitude" to longitude))

    private fun <T> get(path: String, appKey: String, type: Class<T>): T {
        // The path is appended as-is, so baseUrl needs its trailing '/'. For example, a base
        // ending in /api/ plus notice gives /api/notice, then ?appKey= is added.
        val url = (baseUrl + path).toHttpUrl().newBuilder().addQueryParameter("appKey", appKey).build()
        return call(Request.Builder().url(url).build(), type)
    }

    private fun post(path: String, body: Map<String, Any?>): AcError.ErrorResponse = call(
        Request.Builder().url(baseUrl + path).post(gson.toJson(body).toRequestBody(JSON)).build(),
        AcError.ErrorResponse::class.java
    )

    /**
     * use closes the response and its body on every path, including the throw.
     */
    private fun <T> call(request: Request, type: Class<T>): T = client.newCall(request).execute().use { response ->
        val body = response.body?.string()
        if (!response.isSuccessful || body.isNullOrEmpty()) throw IOException("HTTP ${response.code} for ${request.url}")
        gson.fromJson(body, type)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
