/*
 * A no-op error callback that discards any Throwable given to it.
 */
package com.fenmelio.appconsent.core

internal object InitCoreIgnoreError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
