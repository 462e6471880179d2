/*
 * Wraps a Boolean source flow so that every value passes through a SaveConsentsFlowCollector
 * before it reaches the downstream collector. That collector reads notifyNoticeListener and common
 * from this flow.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsFlow(
    private val sourceFlow: Flow<Boolean>,
    val notifyNoticeListener: Boolean,
    val common: AppConsentCommon
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(SaveConsentsFlowCollector(collector, this))
    }
}
