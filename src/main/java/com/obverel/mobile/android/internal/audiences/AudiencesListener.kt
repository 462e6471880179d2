/*
 * Callback pair that receives either the parsed audience payload, which may be null, or the
 * failure.
 */
package com.obverel.mobile.android.internal.audiences

interface AudiencesListener {

    fun onSuccess(payload: Map<String, Any>?)

    fun onError(error: Throwable)
}
