/*
 * Each call fetches the preferences again from the given context. Only Boolean and Long values are
 * handled, and the overload is picked by the type of the default or value.
 */
package com.velrivo.labs.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Reads and writes the app's default shared preferences.
 */
object SharedPrefUtil {

    private fun preferences(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

    fun get(context: Context, key: String, defValue: Boolean): Boolean =
            preferences(context).getBoolean(key, defValue)

    fun get(context: Context, key: String, defValue: Long): Long =
            preferences(context).getLong(key, defValue)

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    fun put(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun put(context: Context, key: String, value: Long) {
        preferences(context).edit().putLong(key, value).apply()
    }
}
