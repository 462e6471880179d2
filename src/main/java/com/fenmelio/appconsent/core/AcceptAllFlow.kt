/*
 * Emits exactly one AllowAll action and reads the stored state only when geolocation exclusions
 * are requested.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.action.AllowAll

import kotlinx.coroutines.flow.FlowCollector

// Emits the "allow all" action, optionally excluding the geolocation ads and markets.
internal suspend fun FlowCollector<AllowAll>.acceptAllFlow(excludeGeoloc: Boolean, common: AppConsentCommon) {
    val allowAll = if (excludeGeoloc) {
        val state = common.mStateDao.getState()
        // With no stored state or vendor list, the exclusions stay empty, and an id found in both
        // lists is added twice.
        val exclusions = mutableListOf<Int>().apply {
            addAll(state?.vendorList?.geolocAds ?: emptyList())
            addAll(state?.vendorList?.geolocMarkets ?: emptyList())
        }
        AllowAll(exclusions)
    } else {
        AllowAll()
    }
    emit(allowAll)
}
