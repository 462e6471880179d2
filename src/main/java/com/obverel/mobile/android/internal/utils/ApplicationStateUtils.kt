package com.obverel.mobile.android.internal.utils

/**
 * Utility to detect whenever the application comes in foreground or background.
 */
interface ApplicationStateUtils {

    /**
     * Both callbacks default to no-ops, so implementers override only what they need.
     */
    interface Listener {
        fun onMoveToForeground() = Unit
        fun onMoveToBackground() = Unit
    }

    /**
     * Adds a new listener into be informed when the app move to foreground or background.
     */
    fun addListeners(listener: Listener)

    /**
     * Removes a listener.
     */
    fun removeListeners(listener: Listener)

}
