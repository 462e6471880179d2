/*
 * Background tasks and the periodic timer share one executor thread, so they run one at a time in
 * submission order; main-thread work goes separately through the main looper.
 */
package com.obverel.mobile.android.internal

import android.os.Handler
import android.os.Looper
import com.obverel.mobile.android.internal.utils.Logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs background and periodic work on a single-thread scheduled executor
 * and main-thread work through a handler on the main looper.
 */
internal class AsyncManagerImpl : AsyncManager {

    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var timerTask: ScheduledFuture<*>? = null

    override fun runPeriodically(runnable: Runnable, periodInSeconds: Long) {
        runCatching {
            // The first run waits one full period, e.g. periodInSeconds 30 runs at 30s, 60s, 90s;
            // a zero or negative period makes scheduleAtFixedRate throw, and that is logged.
            timerTask = executor.scheduleAtFixedRate(
                runnable,
                periodInSeconds,
                periodInSeconds,
                TimeUnit.SECONDS
            )
        }.onFailure {
            Logger.e(it, "AsyncManagerImpl error runPeriodically")
        }
    }

    override fun stopTimer() {
        runCatching {
            // cancel(true) interrupts a run already in progress; clearing the field makes repeated
            // calls no-ops.
            timerTask?.cancel(true)
            timerTask = null
        }.onFailure {
            Logger.e(it, "AsyncManagerImpl error stopTimer")
        }
    }

    override fun runAsync(runnable: Runnable) {
        executor.execute(runnable)
    }

    override fun runOnMainThread(runnable: Runnable) {
        handler.post(runnable)
    }
}
