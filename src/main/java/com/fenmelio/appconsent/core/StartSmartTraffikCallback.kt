/*
 * A no-op callback: invoking it takes no arguments and does nothing.
 */
package com.fenmelio.appconsent.core

internal object StartSmartTraffikCallback : () -> Unit {
    override fun invoke() {}
}
