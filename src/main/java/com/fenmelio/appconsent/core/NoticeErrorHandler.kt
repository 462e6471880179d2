/*
 * Routes a throwable caught while collecting notices to the error callback supplied at
 * construction.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice
import kotlinx.coroutines.flow.FlowCollector

internal class NoticeErrorHandler(
    private val onError: (Throwable) -> Unit
) {
    suspend fun handle(collector: FlowCollector<in Notice>, e: Throwable) {
        onError(e)
    }
}
