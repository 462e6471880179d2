/*
 * Returns the freshest location the device already knows, without asking for a new fix.
 */
package com.fenmelio.appconsent.core.provider

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit

internal class LocationTrackerProvider {

    /**
     * Thirty minutes in milliseconds: 1,800,000.
     */
    val shareLocationInterval: Long = TimeUnit.MINUTES.toMillis(30)

    /**
     * The most recent last known location, or null without the location permission or a fix.
     */
    fun lastLocation(context: Context): Location? {
        // Only the coarse permission is checked. Without it, no provider is queried.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Reads each enabled provider's cached fix and keeps the one with the latest time. If
            // there are none, the result is null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // A permission revoked between the check and the call ends up here as null.
            null
        }
    }
}
