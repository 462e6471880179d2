/*
 * Forwards a sync failure to onError without emitting anything to the collector.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.handleSyncDataError(e: Throwable, onError: (Throwable) -> Unit) {
    onError(e)
}
