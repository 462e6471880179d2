/*
 * Reports a SaveFloatingPurposesCachedError to every notice listener, then passes the same
 * exception to failed without wrapping it.
 */
package com.fenmelio.appconsent.core

import ac.AcError

import kotlinx.coroutines.flow.FlowCollector

internal class SaveFloatingPurposesErrorHandler(
    private val common: AppConsentCommon,
    private val failed: (Throwable) -> Unit
) {

    suspend operator fun invoke(collector: FlowCollector<AcError.ErrorResponse>, e: Throwable) {
        common.mNoticeListeners.forEach {
            it.onError(AppConsentError.SaveFloatingPurposesCachedError(e))
        }
        failed(e)
    }
}
