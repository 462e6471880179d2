/*
 * Notice callback that accepts any notice and does nothing with it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice

internal object NoticeNoOpCallback : (Notice) -> Unit {
    override fun invoke(p1: Notice) {}
}
