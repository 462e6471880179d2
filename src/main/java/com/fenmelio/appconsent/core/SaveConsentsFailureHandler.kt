/*
 * Handles a failed consent-save flow by passing the exception to the given onError callback,
 * without emitting anything to the collector.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsFailureHandler(
    private val onError: (Throwable) -> Unit
) {

    suspend operator fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        onError(e)
    }
}
