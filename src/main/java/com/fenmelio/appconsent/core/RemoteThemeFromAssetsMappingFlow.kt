/*
 * Wraps a configuration flow so that collecting it yields remote themes, mapping each element
 * lazily and only while a collector is active.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteThemeFromAssetsMappingFlow(
    private val upstream: Flow<Configuration>
) : Flow<RemoteTheme> {
    /**
     * Each collect call starts a fresh upstream collection with its own mapping collector.
     */
    override suspend fun collect(collector: FlowCollector<RemoteTheme>) =
        upstream.collect(RemoteThemeFromAssetsMappingCollector(collector))
}
