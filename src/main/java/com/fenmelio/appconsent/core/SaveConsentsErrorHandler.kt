package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.util.getConsentables

internal class SaveConsentsErrorHandler(
    private val common: AppConsentCommon,
    private val error: Throwable
) {

    /**
     * Notice listeners always get the error first; state is read afterwards, so a failing read
     * skips location listeners.
     */
    operator fun invoke() {
        common.mNoticeListeners.forEach { it.onError(AppConsentError.ConsentError(error)) }
        val consentables = common.mStateDao.getState().getConsentables()
        // Location listeners are only told about the error when a geolocation consentable exists
        if (consentables.any { consentable -> consentable.isGeolocation }) {
            common.mLocationListeners.forEach { it.onError(AppConsentError.ConsentError(error)) }
        }
    }
}
