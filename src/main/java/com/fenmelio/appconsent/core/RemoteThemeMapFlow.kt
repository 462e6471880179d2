/*
 * Converts each upstream Configuration to a RemoteTheme with toRemoteTheme and emits it
 * downstream.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.util.toRemoteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

internal class RemoteThemeMapFlow(private val flow: Flow<Configuration>) : Flow<RemoteTheme> {
    override suspend fun collect(collector: FlowCollector<RemoteTheme>) {
        // Nothing runs until collect is called. An exception from upstream or from the conversion
        // reaches the caller of collect.
        flow.collect { collector.emit(it.toRemoteTheme()) }
    }
}
