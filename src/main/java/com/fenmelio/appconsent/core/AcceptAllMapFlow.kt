/*
 * Turns a Flow<State> into a Flow<Boolean>, passing each state through AcceptAllMapCollector,
 * which saves it before emitting the result.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcceptAllMapFlow(private val flow: Flow<State>, private val common: AppConsentCommon) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(AcceptAllMapCollector(collector, common))
    }
}
