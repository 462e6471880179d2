/*
 * Each helper writes one value in its own editor via apply(), which updates memory at once and
 * persists to disk asynchronously.
 */
package com.obverel.mobile.android.internal.extensions

import android.content.SharedPreferences

internal fun SharedPreferences.saveBoolean(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

internal fun SharedPreferences.saveInt(key: String, value: Int) {
    edit().putInt(key, value).apply()
}

internal fun SharedPreferences.saveString(key: String, value: String) {
    edit().putString(key, value).apply()
}
