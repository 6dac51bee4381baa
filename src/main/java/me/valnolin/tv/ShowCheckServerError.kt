/*
 * Shows the JSON error's message to the user as a short toast.
 */
package me.valnolin.tv

import android.widget.Toast
import org.json.JSONException

fun showCheckServerError(activity: MainActivity, e: JSONException) {
    Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT).show()
}
