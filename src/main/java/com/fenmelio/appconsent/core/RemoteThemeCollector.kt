/*
 * Adapts a plain callback into a flow collector, handing every emitted remote theme directly to
 * it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import kotlinx.coroutines.flow.FlowCollector

class RemoteThemeCollector(
    private val success: (RemoteTheme) -> Unit
) : FlowCollector<RemoteTheme> {
    override suspend fun emit(value: RemoteTheme) = success(value)
}
