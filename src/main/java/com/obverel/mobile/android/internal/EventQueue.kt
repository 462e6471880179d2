package com.obverel.mobile.android.internal

import com.obverel.mobile.android.internal.tracker.Event

internal interface EventQueue {
    /**
     * The state is held alongside the event rather than inside it.
     */
    data class EventWrapper(val event: Event, val state: State)

    /**
     * The state of an event
     * - [State.PENDING] the event is waiting to be processed
     * - [State.FAILED] the event failed to be processed
     * - [State.IN_PROGRESS] the event is being processed
     */
    enum class State(val value: String) {
        /**
         * value is the lowercase string form, e.g. IN_PROGRESS gives "in_progress".
         */
        PENDING("pending"),
        FAILED("failed"),
        IN_PROGRESS("in_progress")
    }

    val queue: Map<String, EventWrapper>

    fun add(event: Event, sendImmediately: Boolean)
    fun sendPendingEvents(skipCacheChecks: Boolean = false)
}
