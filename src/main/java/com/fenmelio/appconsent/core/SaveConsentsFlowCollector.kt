/*
 * Intercepts each value from SaveConsentsFlow and forwards it unchanged.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val outer: SaveConsentsFlow
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // The current stored state is copied into mConsentListener before the value is forwarded,
        // so downstream code already sees the refreshed state.
        if (outer.notifyNoticeListener) {
            outer.common.mConsentListener = outer.common.mStateDao.getState()
        }
        collector.emit(value)
    }
}
