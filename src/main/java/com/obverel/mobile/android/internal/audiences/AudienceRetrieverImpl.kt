/*
 * Fetches audience data for a page over HTTP and reports the result through an AudiencesListener.
 * buildUrl assembles the request from a configurable template, the client id, the page URL and any
 * stored IAB consent values. fetchAudiencesInternal enqueues the call on OkHttp and parses a JSON
 * object body with Gson. Every outcome, whether success, parse error, HTTP error or I/O failure,
 * reaches the listener on the main thread through AsyncManager.
 */
package com.obverel.mobile.android.internal.audiences

import android.accounts.NetworkErrorException

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obverel.mobile.android.Ope
import com.obverel.mobile.android.internal.AsyncManager
import com.obverel.mobile.android.internal.managers.OpePreferenceManager
import com.obverel.mobile.android.internal.misc.exceptions.OnePlusXException
import com.obverel.mobile.android.internal.utils.Logger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class AudienceRetrieverImpl(
        private val okHttpClient: OkHttpClient,
        private val gson: Gson,
        private val asyncManager: AsyncManager
) : AudienceRetriever {

    /**
     * The template comes from the system property ope.audiencesUrl when it is set, otherwise from
     * the built-in default, and its %s receives Ope.clientId. toHttpUrl throws
     * IllegalArgumentException if the result is not a valid http or https URL. The page URL goes
     * into the url query parameter, which the builder percent-encodes.
     */
    private fun buildUrl(pageUrl: String): HttpUrl =
            String.format(
                    System.getProperty("ope.audiencesUrl", "https://%s.profiles.tagger.cloud.example/v1/targeting"),
                    Ope.clientId
            ).toHttpUrl().newBuilder()
                    .addQueryParameter("url", pageUrl)
                    .apply {
                        // Each consent parameter is added only when its key exists in preferences,
                        // so an absent key leaves the parameter out instead of sending a default
                        // value.
                        if (OpePreferenceManager.contains("IABTCF_gdprApplies")) {
                            addQueryParameter(
                                    "gdpr_applies",
                                    OpePreferenceManager.IABTCFGDPRApplies.toString()
                            )
                        }
                        if (OpePreferenceManager.contains("IABTCF_TCString")) {
                            addQueryParameter(
                                    "consent_string",
                                    OpePreferenceManager.IABTCFTCString
                            )
                        }
                    }
                    .build()

    private fun fetchAudiencesInternal(pageUrl: String, listener: AudiencesListener) {
        Logger.d("fetching audiences")
        val url = buildUrl(pageUrl)
        val request = Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .build()

        // enqueue runs the request on OkHttp's dispatcher thread and returns at once, so only
        // buildUrl runs on the caller's thread.
        okHttpClient.newCall(request).enqueue(
                object : Callback {
                    // use closes the response after the body has been parsed here on the network
                    // thread, so the posted callbacks carry only the finished map and never the
                    // open stream.
                    override fun onResponse(call: Call, response: Response): Unit = response.use {
                        if (response.isSuccessful) {
                            // runCatching turns any parse failure, such as a body that is not a
                            // JSON object, into the error branch instead of throwing on the
                            // network thread.
                            runCatching {
                                val mapType = object : TypeToken<Map<String, Any>>() {}.type
                                gson.fromJson<Map<String, Any>>(response.body?.charStream(), mapType)
                            }.onSuccess { map ->
                                asyncManager.runOnMainThread {
                                    Logger.d("fetch audiences with success")
                                    listener.onSuccess(map)
                                }
                            }.exceptionOrNull()?.let { throwable ->
                                asyncManager.runOnMainThread {
                                    Logger.e(throwable, "fetch audiences error")
                                    listener.onError(throwable)
                                }
                            }
                        } else {
                            // Any non-2xx status, for example 404, reaches the listener as an
                            // OnePlusXException carrying 404 and a NetworkErrorException, and the
                            // body is not read.
                            asyncManager.runOnMainThread {
                                Logger.e("fetch audiences error http status code = ${response.code}")
                                listener.onError(
                                        OnePlusXException(
                                                response.code,
                                                NetworkErrorException("status code = ${response.code}")
                                        )
                                )
                            }
                        }
                    }

                    // Connection, timeout and certificate-pinning failures arrive here as
                    // IOException and are forwarded to the listener unwrapped.
                    override fun onFailure(call: Call, e: IOException) {
                        asyncManager.runOnMainThread {
                            listener.onError(e)
                        }
                    }
                }
        )
    }

    override fun fetchAudiences(pageUrl: String, listener: AudiencesListener) {
        fetchAudiencesInternal(pageUrl, listener)
    }
}
