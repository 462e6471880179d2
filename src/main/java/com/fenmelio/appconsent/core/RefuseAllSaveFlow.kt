/*
 * Saves each State from the upstream flow through the state DAO and emits the Boolean result of
 * that save, giving one output for each input, in order.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class RefuseAllSaveFlow(
    private val flow: Flow<State>,
    private val common: AppConsentCommon
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { collector.emit(common.mStateDao.save(it)) }
    }
}
