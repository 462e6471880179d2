/*
 * Turns a Flow<String> into a Flow<Unit>, routing each source id through CheckAdIdMapCollector.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckAdIdMapFlow(private val flow: Flow<String>, private val common: AppConsentCommon) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(CheckAdIdMapCollector(collector, common))
    }
}
