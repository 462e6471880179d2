/*
 * Singleton function object that accepts a RemoteTheme and discards it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme

// No-op default theme callback.
internal object `AppConsentCorePremium$DefaultImpls$4` : (RemoteTheme) -> Unit {
    /**
     * Returns Unit without side effects.
     */
    override fun invoke(it: RemoteTheme) {}
}
