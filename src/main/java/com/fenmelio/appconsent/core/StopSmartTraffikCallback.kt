/*
 * A no-op callback: calling it has no effect and returns Unit.
 */
package com.fenmelio.appconsent.core

internal object StopSmartTraffikCallback : () -> Unit {
    override fun invoke() {}
}
