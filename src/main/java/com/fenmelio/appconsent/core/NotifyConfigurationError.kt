/*
 * Wraps the throwable in AppConsentError.ConsentError and sends it to each notice listener.
 */
package com.fenmelio.appconsent.core

internal fun AppConsentCommon.notifyConfigurationError(e: Throwable) {
    mNoticeListeners.forEach { listener ->
        listener.onError(AppConsentError.ConsentError(e))
    }
}
