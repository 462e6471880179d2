/*
 * Handles an exception in the external-ids save flow. It reports a SaveExternalIdsCachedError to
 * every notice listener, then calls failed with a new Throwable whose cause is the exception.
 */
package com.fenmelio.appconsent.core

import ac.AcError

import kotlinx.coroutines.flow.FlowCollector

internal class SaveExternalIdsErrorHandler(
    private val common: AppConsentCommon,
    private val failed: (Throwable) -> Unit
) {

    suspend operator fun invoke(collector: FlowCollector<AcError.ErrorResponse>, e: Throwable) {
        common.mNoticeListeners.forEach {
            it.onError(AppConsentError.SaveExternalIdsCachedError(e))
        }
        failed(Throwable(e))
    }
}
