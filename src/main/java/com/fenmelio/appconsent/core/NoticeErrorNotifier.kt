/*
 * Reports a notice loading failure to the listeners registered on the shared common object,
 * wrapping the throwable in a loading error for each listener.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.Consentable

internal class NoticeErrorNotifier(
    private val common: AppConsentCommon,
    private val consentables: List<Consentable>,
    private val error: Throwable
) {
    fun notifyError() {
        common.mNoticeListeners.forEach { it.onError(AppConsentError.LoadingError(error)) }
        // Notice listeners are told first in every case, while location listeners hear of the
        // failure only when at least one consentable is geolocation.
        if (consentables.any { it.isGeolocation }) {
            common.mLocationListeners.forEach { it.onError(AppConsentError.LoadingError(error)) }
        }
    }
}
