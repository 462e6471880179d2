/*
 * Callback pair for a location result: an allowed flag or an AppConsentError.
 */
package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

interface AppConsentLocationListener {
    fun onResult(allowed: Boolean)

    fun onError(error: AppConsentError)
}
