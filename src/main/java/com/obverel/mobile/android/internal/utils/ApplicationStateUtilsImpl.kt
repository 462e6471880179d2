/*
 * Forwards process-wide start and stop lifecycle events to a set of registered listeners. The
 * constructor posts the registration of a lifecycle observer to the main looper. That observer's
 * callbacks copy the listener set under the instance lock and then notify each listener outside
 * the lock.
 */
package com.obverel.mobile.android.internal.utils

import android.os.Handler
import android.os.Looper
import com.obverel.mobile.android.internal.utils.ApplicationStateUtils.Listener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

internal class ApplicationStateUtilsImpl : ApplicationStateUtils {

    /**
     * Being a set, registering the same listener twice keeps one entry; it is read and changed
     * only under synchronized(this).
     */
    private val listeners = mutableSetOf<Listener>()

    init {
        val listener = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onMoveToBackground() {
                notifyOnMoveToBackground()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onMoveToForeground() {
                notifyOnMoveToForeground()
            }
        }
        // Registration must happen on the main thread, and posting lets construction run on any
        // thread, but events raised before the post runs are missed.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(listener)
        }
    }

    private fun notifyOnMoveToBackground() {
        // Copying under the lock and calling outside it lets listeners add or remove themselves
        // without disturbing this iteration.
        val tempListeners = mutableSetOf<Listener>()
        synchronized(this) {
            tempListeners.addAll(listeners)
        }
        tempListeners.forEach { listener ->
            listener.onMoveToBackground()
        }
    }

    private fun notifyOnMoveToForeground() {
        val tempListeners = mutableSetOf<Listener>()
        synchronized(this) {
            tempListeners.addAll(listeners)
        }
        tempListeners.forEach { listener ->
            listener.onMoveToForeground()
        }
    }


    override fun addListeners(listener: Listener) {
        synchronized(this) {
            listeners.add(listener)
        }
    }

    override fun removeListeners(listener: Listener) {
        synchronized(this) {
            listeners.remove(listener)
        }
    }
}
