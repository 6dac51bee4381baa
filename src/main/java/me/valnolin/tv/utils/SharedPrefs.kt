/*
 * Exposes onboarding completion and storage permission as boolean properties in a named private
 * preferences file, keyed by Constants. Getters read the file directly and return false for
 * unwritten keys.
 */
package me.valnolin.tv.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPrefs(context: Context, prefsName: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * Created once and shared by both setters; each setter puts its key, then applies straight
     * away.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    var boarding: Boolean
        get() = prefs.getBoolean(Constants.BOARDING_COMPLETED, false)
        set(value) {
            editor.putBoolean(Constants.BOARDING_COMPLETED, value)
            editor.apply()
        }

    var permission: Boolean
        get() = prefs.getBoolean(Constants.STORAGE_GRANTED, false)
        set(value) {
            editor.putBoolean(Constants.STORAGE_GRANTED, value)
            editor.apply()
        }
}
