/*
 * Contract for fetching audience data for a page URL, with the result delivered to a listener
 * rather than returned.
 */
package com.obverel.mobile.android.internal.audiences

internal interface AudienceRetriever {
    fun fetchAudiences(pageUrl: String, listener: AudiencesListener)
}
