/*
 * A no-op callback for places that need a () -> Unit action.
 */
package com.fenmelio.appconsent.core

internal object InitCoreEmptyAction : () -> Unit {
    override fun invoke() {}
}
