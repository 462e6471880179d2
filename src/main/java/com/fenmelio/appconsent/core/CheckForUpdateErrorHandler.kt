/*
 * Provides an error handler that ignores every throwable it receives.
 */
package com.fenmelio.appconsent.core

internal object CheckForUpdateErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // DO NOTHING
    }
}
