/*
 * Builds one DenyAll action and emits it to the given collector. The action can be marked as
 * continue-without-accepting and can exclude geolocation partners from the refusal.
 */
package com.fenmelio.appconsent.core

import ac.Models
import com.fenmelio.appconsent.core.model.reducer.action.DenyAll
import kotlinx.coroutines.flow.FlowCollector

internal class RefuseAllAction(
    private val continueWithoutAccepting: Boolean,
    private val excludeGeoloc: Boolean,
    private val common: AppConsentCommon
) {

    suspend operator fun invoke(collector: FlowCollector<DenyAll>) {
        // consentMode stays null when continueWithoutAccepting is false.
        val consentMode = if (continueWithoutAccepting) Models.Consent.EnumConsentType.CONTINUE_WITHOUT_ACCEPTING else null

        collector.emit(
            if (excludeGeoloc) {
                val currentState = common.mStateDao.getState()
                val geolocationPartnerList = arrayListOf<Int>()
                // orEmpty means a missing state or vendor list adds nothing, so the exception list
                // may end up empty.
                geolocationPartnerList.addAll(currentState?.vendorList?.geolocAds.orEmpty())
                // Market ids come after ad ids and duplicates are kept, e.g. ads [1,2] and markets
                // [2,7] give [1,2,2,7].
                geolocationPartnerList.addAll(currentState?.vendorList?.geolocMarkets.orEmpty())
                DenyAll(
                    partnerIdExceptions = geolocationPartnerList,
                    consentMode = consentMode
                )
            } else {
                DenyAll(consentMode = consentMode)
            }
        )
    }
}
