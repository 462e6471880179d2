/*
 * Declares asynchronous advertising-ID fetching with pending callbacks, plus login data,
 * alternative user IDs and the limit-ad-tracking flag.
 */
package com.obverel.mobile.android.internal

interface UserIdProvider {

    fun fetchAdvertisingId(callback: (String?, Throwable?) -> Unit)

    fun logout()

    fun setLoginData(account: String, idSpace: String)

    val advertisingId: String?

    val isFetched: Boolean

    val userId: String?

    val uuid: String?

    val isLimitAdTrackingEnabled: Boolean

    val callbacks: MutableSet<(String?, Throwable?) -> Unit>

    var alternativeUserIDs: List<String>
}
