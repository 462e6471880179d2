/*
 * Adapts a plain callback into a flow collector, passing each emitted notice straight to it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice
import kotlinx.coroutines.flow.FlowCollector

class NoticeCollector(
    private val success: (Notice) -> Unit
) : FlowCollector<Notice> {
    override suspend fun emit(value: Notice) = success(value)
}
