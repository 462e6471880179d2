/*
 * Supplies a failure callback that accepts a nullable Throwable and ignores it.
 */
package com.fenmelio.appconsent.core

internal object SaveExternalIdsOnFailure : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {}
}
