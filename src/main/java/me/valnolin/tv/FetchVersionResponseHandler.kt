/*
 * Adapts a JSONObject callback to activity.handleFetchVersionResponse. Because it implements the
 * function type, it can be passed wherever a (JSONObject) -> Unit is expected.
 */
package me.valnolin.tv

import android.content.SharedPreferences
import java.io.File
import org.json.JSONObject

class FetchVersionResponseHandler(
    private val activity: MainActivity,
    private val sharedPreferences: SharedPreferences,
    private val nodejsProjectDir: File
) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        activity.handleFetchVersionResponse(response, sharedPreferences, nodejsProjectDir)
    }
}
