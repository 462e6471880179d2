/*
 * Adapts a plain (Boolean) -> Unit callback into a flow collector that calls it once for every
 * emitted value.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsCompletionCollector(
    private val complete: (Boolean) -> Unit
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        complete(value)
    }
}
