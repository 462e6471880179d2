/*
 * Persists the data that goes with the consent in SharedPreferences. Each property reads its key
 * on every get and writes with an asynchronous apply on every set. Configuration and the two maps
 * are stored as Gson JSON strings. The state itself lives in StateDao, which clearConsents uses
 * along with these keys. Setting floatingPurposes also stamps the save time that saveFloatingTime
 * reports until clearSaveFloatingTime removes it.
 */
package com.fenmelio.appconsent.core.provider

import android.content.SharedPreferences
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.model.reducer.cleared
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * What goes with the consent besides the state: update and sync flags, the hash of the notice the
 * user answered, the cached configuration, external ids and floating purposes.
 */
internal class ConsentProvider(
    private val preferences: SharedPreferences,
    private val gson: Gson,
    private val stateDao: StateDao
) {

    var needToUpdate: Boolean
        get() = preferences.getBoolean(KEY_NEED_TO_UPDATE, false)
        set(value) = preferences.edit().putBoolean(KEY_NEED_TO_UPDATE, value).apply()

    var syncNeeded: Boolean
        get() = preferences.getBoolean(KEY_SYNC_NEEDED, false)
        set(value) = preferences.edit().putBoolean(KEY_SYNC_NEEDED, value).apply()

    /**
     * An absent hash reads as an empty string, not null.
     */
    var cmpHash: String
        get() = preferences.getString(KEY_CMP_HASH, null).orEmpty()
        set(value) = preferences.edit().putString(KEY_CMP_HASH, value).apply()

    /**
     * Setting null stores a null string, so the getter returns null again.
     */
    var configuration: Configuration?
        get() = preferences.getString(KEY_CONFIGURATION, null)?.let { gson.fromJson(it, Configuration::class.java) }
        set(value) = preferences.edit().putString(KEY_CONFIGURATION, value?.let { gson.toJson(it) }).apply()

    var externalIds: Map<String, String>
        get() = readMap(KEY_EXTERNAL_IDS, object : TypeToken<Map<String, String>>() {})
        set(value) = preferences.edit().putString(KEY_EXTERNAL_IDS, gson.toJson(value)).apply()

    /**
     * The map and the current time go in one edit, so the time marks the latest change.
     */
    var floatingPurposes: Map<String, Boolean>
        get() = readMap(KEY_FLOATING_PURPOSES, object : TypeToken<Map<String, Boolean>>() {})
        set(value) = preferences.edit().putString(KEY_FLOATING_PURPOSES, gson.toJson(value))
            .putLong(KEY_SAVE_FLOATING_TIME, System.currentTimeMillis()).apply()

    /**
     * When the floating purposes were changed without being sent yet; 0 when they were sent.
     */
    val saveFloatingTime: Long
        get() = preferences.getLong(KEY_SAVE_FLOATING_TIME, 0)

    fun clearSaveFloatingTime() = preferences.edit().remove(KEY_SAVE_FLOATING_TIME).apply()

    fun clearConsents() {
        // The statuses are wiped, but the notice and noticeTime survive; consentTime and
        // consentMode go back to their defaults.
        stateDao.save(stateDao.getState().cleared())
        // The hash and both flags are removed too. The configuration, external ids and floating
        // purposes stay.
        preferences.edit().remove(KEY_CMP_HASH).remove(KEY_NEED_TO_UPDATE).remove(KEY_SYNC_NEEDED).apply()
    }

    /**
     * A missing key, or JSON that parses to null, gives an empty map.
     */
    private fun <T> readMap(key: String, type: TypeToken<Map<String, T>>): Map<String, T> =
        preferences.getString(key, null)?.let { gson.fromJson(it, type) } ?: emptyMap()

    /**
     * Changing a key name leaves data stored under the old name unread.
     */
    private companion object {
        const val KEY_NEED_TO_UPDATE = "need_to_update"
        const val KEY_SYNC_NEEDED = "sync_needed"
        const val KEY_CMP_HASH = "cmp_hash"
        const val KEY_CONFIGURATION = "configuration"
        const val KEY_EXTERNAL_IDS = "external_ids"
        const val KEY_FLOATING_PURPOSES = "floating_purposes"
        const val KEY_SAVE_FLOATING_TIME = "save_floating_time"
    }
}
