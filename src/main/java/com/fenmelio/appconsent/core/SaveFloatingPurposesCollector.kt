/*
 * Turns each error response from saving floating purposes into a callback. A response equal to the
 * protobuf default instance counts as success; any other response calls failed with its
 * description.
 */
package com.fenmelio.appconsent.core

import ac.AcError

import kotlinx.coroutines.flow.FlowCollector

internal class SaveFloatingPurposesCollector(
    private val common: AppConsentCommon,
    private val success: () -> Unit,
    private val failed: (Throwable) -> Unit
) : FlowCollector<AcError.ErrorResponse> {

    override suspend fun emit(value: AcError.ErrorResponse) {
        if (value == AcError.ErrorResponse.getDefaultInstance()) {
            // The saved floating time is cleared only on success, and before success runs.
            common.mConsentProvider.clearSaveFloatingTime()
            success()
        } else {
            failed(Throwable(value.description))
        }
    }
}
