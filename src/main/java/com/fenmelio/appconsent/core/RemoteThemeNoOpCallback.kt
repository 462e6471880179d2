/*
 * Theme callback that accepts any remote theme and does nothing with it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme

internal object RemoteThemeNoOpCallback : (RemoteTheme) -> Unit {
    override fun invoke(p1: RemoteTheme) {}
}
