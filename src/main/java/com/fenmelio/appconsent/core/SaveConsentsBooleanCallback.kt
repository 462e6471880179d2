/*
 * Supplies a shared callback object that accepts a Boolean value and ignores it.
 */
package com.fenmelio.appconsent.core

internal object SaveConsentsBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
