/*
 * Routes a throwable raised while collecting remote themes to the error callback supplied at
 * construction.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteThemeErrorHandler(
    private val onError: (Throwable) -> Unit
) {
    suspend fun handle(collector: FlowCollector<in RemoteTheme>, e: Throwable) {
        onError(e)
    }
}
