/*
 * Provides a shared no-argument callback that does nothing when invoked.
 */
package com.fenmelio.appconsent.core

internal object NoOpCallback : () -> Unit {
    override fun invoke() {
        // DO NOTHING
    }
}
