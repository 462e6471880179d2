/*
 * For each emitted value, calls common.onReady first and then runs the success callback.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class InitCoreReadyCollector(
    private val common: AppConsentCommon,
    private val success: () -> Unit
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        common.onReady()
        success()
    }
}
