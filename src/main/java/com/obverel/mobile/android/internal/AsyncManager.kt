/*
 * Declares background, main-thread and cancellable repeating execution of work.
 */
package com.obverel.mobile.android.internal

interface AsyncManager {
    fun runAsync(runnable: Runnable)

    fun runOnMainThread(runnable: Runnable)

    fun runPeriodically(runnable: Runnable, periodInSeconds: Long)

    fun stopTimer()
}
