/*
 * Takes a Throwable on a Boolean collector, emits nothing and returns normally.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.handleSyncXchangeDataError(
    e: Throwable
) {
    // Errors are ignored.
}
