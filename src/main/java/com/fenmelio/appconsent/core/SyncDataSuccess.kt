/*
 * A no-op success callback: invoking it does nothing and returns Unit.
 */
package com.fenmelio.appconsent.core

internal object SyncDataSuccess : () -> Unit {
    override fun invoke() {}
}
