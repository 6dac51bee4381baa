/*
 * Stores one boolean review flag in a private preferences file so it survives app restarts.
 */
package me.valnolin.tv.utils

import android.content.Context
import android.content.SharedPreferences

class ReviewManagerHelper(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("review_preferences", Context.MODE_PRIVATE)

    /**
     * Returns false until setUserReviewed has stored a value.
     */
    fun hasUserReviewed(): Boolean {
        return sharedPreferences.getBoolean("has_reviewed", false)
    }

    fun setUserReviewed(reviewed: Boolean) {
        // apply() updates memory at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean("has_reviewed", reviewed).apply()
    }
}
