/*
 * Error callback that discards any throwable it receives and does nothing else.
 */
package com.fenmelio.appconsent.core

internal object NoticeErrorNoOpCallback : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {}
}
