package com.fenmelio.appconsent.core.provider

import android.content.SharedPreferences
import com.fenmelio.appconsent.core.model.reducer.State
import com.google.gson.Gson

/**
 * Keeps the consent state as JSON in the preferences; an empty State until one is saved.
 */
internal class StateDao(private val preferences: SharedPreferences, private val gson: Gson) {

    fun getState(): State =
        preferences.getString(KEY_STATE, null)?.let { gson.fromJson(it, State::class.java) } ?: State()

    fun save(state: State): Boolean = preferences.edit().putString(KEY_STATE, gson.toJson(state)).commit()

    private companion object {
        const val KEY_STATE = "state"
    }
}
