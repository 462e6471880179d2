/*
 * Declares the remote-config source: a callback-based fetch, the current config, a loaded flag,
 * and listeners notified through onReady.
 */
package com.obverel.mobile.android.internal

import com.obverel.mobile.android.internal.model.RemoteConfig

internal interface RemoteConfigProvider {

    fun fetchRemoteConfig(callback: (RemoteConfig) -> Unit)

    val remoteConfig: RemoteConfig?

    val isConfigLoaded: Boolean

    val listeners: MutableSet<ReadyListener>

    interface ReadyListener {
        fun onReady()
    }
}
