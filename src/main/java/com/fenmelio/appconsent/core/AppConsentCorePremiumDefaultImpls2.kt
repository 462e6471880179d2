/*
 * Singleton function object that accepts a Notice and discards it.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice

// No-op default notice callback.
internal object `AppConsentCorePremium$DefaultImpls$2` : (Notice) -> Unit {
    /**
     * Returns Unit without side effects.
     */
    override fun invoke(it: Notice) {}
}
