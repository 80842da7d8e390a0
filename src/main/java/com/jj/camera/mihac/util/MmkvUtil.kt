/*
 * Stores and reads app settings in a private SharedPreferences file named mmkv, choosing how to
 * store each value by its runtime type.
 */
package com.jj.camera.mihac.util

import android.content.Context
import com.jj.camera.mihac.App

/**
 * The app's key-value store, kept in SharedPreferences.
 */
object MmkvUtil {
    /**
     * The getter runs on each access and returns the cached preferences object for that name.
     */
    private val prefs get() = App.instance.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: Any?) {
        val editor = prefs.edit()
        // Null removes the key. A Double or any other type is stored as its toString text: 1.5
        // becomes the string 1.5, which only getString can read back.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background; the in-memory value is visible at once.
        editor.apply()
    }

    /**
     * Missing keys read as false, null or 0. The typed getters throw if the key holds a value of
     * another type.
     */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
