/*
 * Maps each incoming configuration to a remote theme with the shared conversion and emits the
 * result to the wrapped collector.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.util.toRemoteTheme
import kotlinx.coroutines.flow.FlowCollector

class RemoteThemeMappingCollector(
    private val collector: FlowCollector<RemoteTheme>
) : FlowCollector<Configuration> {
    override suspend fun emit(value: Configuration) {
        // An exception thrown by the conversion propagates out of emit to the upstream flow.
        collector.emit(value.toRemoteTheme())
    }
}
