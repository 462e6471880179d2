/*
 * A no-op error callback: any Throwable passed in is dropped.
 */
package com.fenmelio.appconsent.core

internal object SyncDataError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
