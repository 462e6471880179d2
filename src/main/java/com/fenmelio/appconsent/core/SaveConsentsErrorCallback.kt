/*
 * Supplies a shared error callback that accepts any Throwable and does nothing with it.
 */
package com.fenmelio.appconsent.core

internal object SaveConsentsErrorCallback : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) { }
}
