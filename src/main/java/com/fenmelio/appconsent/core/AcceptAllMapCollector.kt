/*
 * Saves each State from upstream through mStateDao and emits that save's Boolean result
 * downstream, once per state.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.FlowCollector

class AcceptAllMapCollector(
        private val collector: FlowCollector<Boolean>,
        private val common: AppConsentCommon
) : FlowCollector<State> {
    override suspend fun emit(value: State) {
        val success = common.mStateDao.save(value)
        collector.emit(success)
    }
}
