package com.fenmelio.appconsent.core.provider

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID

internal class UserProvider(private val preferences: SharedPreferences) {

    var userId: String
        get() = preferences.getString(KEY_USER_ID, null).orEmpty()
        set(value) = preferences.edit().putString(KEY_USER_ID, value).apply()

    var isAdId: Boolean
        get() = preferences.getBoolean(KEY_IS_AD_ID, false)
        private set(value) = preferences.edit().putBoolean(KEY_IS_AD_ID, value).apply()

    /**
     * The advertising id; without one (no Play services, tracking limited) the stored id, or a new
     * random one. Blocking: not on the main thread.
     */
    fun readUserId(context: Context): String {
        val adId = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).takeUnless { it.isLimitAdTrackingEnabled }?.id
        } catch (e: Exception) {
            null
        }
        isAdId = adId != null
        return adId ?: userId.ifBlank { UUID.randomUUID().toString() }
    }

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_IS_AD_ID = "user_id_is_ad_id"
    }
}
