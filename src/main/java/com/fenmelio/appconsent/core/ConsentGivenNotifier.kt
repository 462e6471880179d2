/*
 * Tells registered listeners that consent was given, telling location listeners first when
 * geolocation is set.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.CoroutineScope

internal class ConsentGivenNotifier(
    private val geolocationSet: Boolean,
    private val common: AppConsentCommon,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (geolocationSet) {
            // This only runs when geolocationSet is true, so each location listener receives true.
            common.mLocationListeners.forEach { it.onResult(geolocationSet) }
        }
        common.mNoticeListeners.forEach { it.onConsentGiven() }
    }
}
