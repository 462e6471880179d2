/*
 * Converts each configuration it receives into a remote theme and forwards it to the wrapped
 * collector, so each emission in gives exactly one out.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.util.toRemoteTheme
import kotlinx.coroutines.flow.FlowCollector

class RemoteThemeFromAssetsMappingCollector(
    private val collector: FlowCollector<RemoteTheme>
) : FlowCollector<Configuration> {
    override suspend fun emit(value: Configuration) {
        // Emission suspends until the downstream collector has finished handling the theme.
        collector.emit(value.toRemoteTheme())
    }
}
