/*
 * Passes a throwable caught in a flow to the onError callback and ignores the collector.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class InitCoreCatchHandler(
    private val onError: (Throwable) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) = onError(e)
}
