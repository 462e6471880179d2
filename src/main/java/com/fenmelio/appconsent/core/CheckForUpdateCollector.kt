/*
 * For each HelloReply, decides whether consent must be asked again, stores the flag on the consent
 * provider and passes it to the callback.
 */
package com.fenmelio.appconsent.core

import ac.Api

import kotlinx.coroutines.flow.FlowCollector

class CheckForUpdateCollector(
        private val lastCmpHash: String,
        private val common: AppConsentCommon,
        private val callback: (Boolean) -> Unit
) : FlowCollector<Api.HelloReply> {
    override suspend fun emit(value: Api.HelloReply) {
        // This is true for a changed hash, and also for an unchanged hash when needUserConsents
        // returns true.
        val needToUpdate = value.cmpHash != lastCmpHash || common.needUserConsents()
        common.mConsentProvider.needToUpdate = needToUpdate
        callback(needToUpdate)
    }
}
