/*
 * Callbacks for a saved consent choice, or an AppConsentError.
 */
package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

interface AppConsentNoticeListener {
    fun onConsentGiven()

    fun onError(error: AppConsentError)
}
