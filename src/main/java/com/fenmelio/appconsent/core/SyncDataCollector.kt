/*
 * Runs the success callback once for each emitted value, whether true or false.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

class SyncDataCollector(
    private val success: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        success()
    }
}
