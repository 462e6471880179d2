/*
 * Groups optional settings, including a nested QueueDispatchConfig, and each defaults to null so
 * callers pass only those they have.
 */
package com.obverel.mobile.android.internal.model

/**
 * It is open and not a data class, so equality is by reference.
 */
open class RemoteConfig(
    val consentType: String? = null,
    val customIdentifiersHashingConfig: CustomIdentifiersHashingConfig? = null,
    val eventEndpointUrl: String? = null,
    val queueDispatchConfig: QueueDispatchConfig? = null,
    val shouldDisableSdk: Boolean? = null,
    val customIdentifierGeneratedUUID: String? = null,
    val shouldDispatchPendingEventsOnAppSuspend: Boolean? = null,
)
