/*
 * Passes the throwable to the given error handler unchanged.
 */
package com.fenmelio.appconsent.core

internal fun reportCheckForUpdateError(onError: (Throwable) -> Unit, e: Throwable) {
    onError.invoke(e)
}
