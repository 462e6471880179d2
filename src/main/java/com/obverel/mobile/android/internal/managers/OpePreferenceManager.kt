/*
 * Holds one process-wide SharedPreferences handle and exposes typed properties over it: an SDK
 * on/off flag, IAB consent strings, a login id and cached remote config text. init must run before
 * any property or method, since the handle is lateinit and throws until assigned. Writes persist
 * asynchronously through the save helpers.
 */
package com.obverel.mobile.android.internal.managers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.obverel.mobile.android.internal.di.OpeServiceLocator
import com.obverel.mobile.android.internal.extensions.saveBoolean
import com.obverel.mobile.android.internal.extensions.saveInt
import com.obverel.mobile.android.internal.extensions.saveString

object OpePreferenceManager {

    private const val PREFERENCE_OPE_KEY_IS_ENABLED = "OPE_IS_ENABLED_PREFERENCE"

    private const val PREFERENCE_OPE_KEY_REMOTE_CONFIG = "OPE_REMOTE_CONFIG_PREFERENCE"

    private lateinit var preferenceManager: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        // Only the first call assigns; later calls, even with another context, keep the original
        // handle.
        this::preferenceManager.isInitialized.takeIf { it } ?: kotlin.run {
            preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        }
    }

    var isOpeEnabled: Boolean
        get() {
            val isSdkDisabled = OpeServiceLocator.provideRemoteConfigProvider().remoteConfig?.shouldDisableSdk
            // A stored flag wins; without one, the default is false when remote config says to
            // disable the SDK, and true when that config or its flag is missing.
            return preferenceManager.getBoolean(
                PREFERENCE_OPE_KEY_IS_ENABLED,
                isSdkDisabled?.not() ?: true,
            )
        }
        set(value) = preferenceManager.saveBoolean(PREFERENCE_OPE_KEY_IS_ENABLED, value)

    @JvmStatic
    fun contains(key: String): Boolean = preferenceManager.contains(key)

    @JvmStatic
    fun removeByKey(key: String) = preferenceManager.edit().remove(key).apply()

    /**
     * Returns 0 when the key is absent.
     */
    var IABTCFGDPRApplies: Int
        get() = preferenceManager.getInt("IABTCF_gdprApplies", 0)
        set(value) = preferenceManager.saveInt("IABTCF_gdprApplies", value)

    var IABTCFTCString: String
        get() = (preferenceManager.getString("IABTCF_TCString", null) as String?).toString()
        set(value) = preferenceManager.saveString("IABTCF_TCString", value)

    var IABUSPPrivacyString: String
        get() = (preferenceManager.getString("IABUSPrivacy_String", null) as String?).toString()
        set(value) = preferenceManager.saveString("IABUSPrivacy_String", value)

    var loginId: String
        get() = (preferenceManager.getString("ope_loginId", null) as String?).toString()
        set(value) = preferenceManager.saveString("ope_loginId", value)

    var remoteConfig: String
        get() = (preferenceManager.getString(PREFERENCE_OPE_KEY_REMOTE_CONFIG, null) as String?).toString()
        set(value) = preferenceManager.saveString(PREFERENCE_OPE_KEY_REMOTE_CONFIG, value)
}
