/*
 * Supplies a no-argument success callback that does nothing when it is invoked.
 */
package com.fenmelio.appconsent.core

internal object SaveExternalIdsOnSuccess : () -> Unit {
    override fun invoke() {}
}
