/*
 * Wraps Timber's debug, info and error calls so each one logs only when the console flag is on.
 * That flag is read again at every call. Event payloads are pretty-printed as JSON before being
 * logged at debug level.
 */
package com.obverel.mobile.android.internal.utils

import com.obverel.mobile.android.Ope
import org.json.JSONObject
import timber.log.Timber

/**
 * Logs through Timber under a fixed tag when console logging is enabled.
 */
object Logger {
    private const val SPACES_TO_INDENT_EACH_LVL = 4

    fun d(message: String) {
        if (canLog()) {
            Timber.tag("OnePlusX").d(message)
        }
    }

    fun e(message: String) {
        if (canLog()) {
            Timber.tag("OnePlusX").e(message)
        }
    }

    fun i(message: String) {
        if (canLog()) {
            Timber.tag("OnePlusX").i(message)
        }
    }

    fun logEventPayload(eventName: String, payload: Map<String, Any?>) {
        if (canLog()) {
            kotlin.runCatching {
                // Indents four spaces per level and removes every backslash, so escaped slashes
                // print plainly.
                val json = JSONObject(payload)
                    .toString(SPACES_TO_INDENT_EACH_LVL)
                    .replace("\\", "")
                d(json)
            }.onFailure {
                // A conversion failure goes to the error log rather than reaching the caller.
                e(it)
            }
        }
    }

    fun e(error: Throwable) {
        if (canLog()) {
            Timber.tag("OnePlusX").e(error)
        }
    }

    fun e(error: Throwable, message: String) {
        if (canLog()) {
            Timber.tag("OnePlusX").e(error, message)
        }
    }


    private fun canLog() = Ope.shouldLogToConsole
}
