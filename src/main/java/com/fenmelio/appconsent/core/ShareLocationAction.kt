/*
 * Asks common to share the user's location, using the share interval from the location tracker
 * provider.
 */
package com.fenmelio.appconsent.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class ShareLocationAction(
    private val common: AppConsentCommon,
    private val context: Context
) {
    /**
     * The interval is read on each call, not captured when the object is built.
     */
    suspend operator fun invoke(scope: CoroutineScope) = common.shareUserLocation(
        context,
        common.mLocationTrackerProvider.shareLocationInterval
    )
}
