/*
 * Checks each incoming id against the stored user id, clears consents when the id changes, then
 * emits Unit.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

class CheckAdIdMapCollector(
        private val collector: FlowCollector<Unit>,
        private val common: AppConsentCommon
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val adId = common.mUserProvider.userId
        // A blank stored id counts as a first use, so consents are kept, and an equal id changes
        // nothing.
        if (adId.isBlank()) {
            common.mUserProvider.userId = value
        } else if (adId != value) {
            common.mConsentProvider.clearConsents()
            common.mUserProvider.userId = value
        }
        collector.emit(Unit)
    }
}
