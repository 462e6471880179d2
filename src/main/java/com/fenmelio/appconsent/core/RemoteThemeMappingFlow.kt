/*
 * Presents a configuration flow as a remote theme flow by placing a mapping collector between the
 * upstream and the caller's collector.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteThemeMappingFlow(
    private val upstream: Flow<Configuration>
) : Flow<RemoteTheme> {
    /**
     * Nothing is read upstream until collect is called, and each call collects the upstream anew.
     */
    override suspend fun collect(collector: FlowCollector<RemoteTheme>) =
        upstream.collect(RemoteThemeMappingCollector(collector))
}
