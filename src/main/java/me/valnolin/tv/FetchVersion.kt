/*
 * Runs an HTTP request off the main thread and hands the parsed JSON body to the callback on the
 * main dispatcher. A failed status, a missing body or an IOException gives the callback null
 * instead.
 */
package me.valnolin.tv

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

suspend fun fetchVersionRequest(
    client: OkHttpClient, request: Request, callback: (JSONObject?) -> Unit
) {
    // execute() blocks until the response arrives, so it must run on the IO dispatcher.
    withContext(Dispatchers.IO) {
        try {
            val response = client.newCall(request).execute()
            // A non-2xx status takes the else branch, which closes the response before reporting
            // null.
            if (response.isSuccessful) {
                val responseBody = response.body?.string()
                if (responseBody != null) {
                    // If the body is not valid JSON, the error is logged and the callback gets null.
                    try {
                        val responseJson = JSONObject(responseBody)
                        // Each callback call switches to Main, so the callback may update views
                        // directly.
                        withContext(Dispatchers.Main) {
                            callback(responseJson)
                        }
                    } catch (e: Exception) {
                        Log.e("Fuck", e.message.toString())
                        withContext(Dispatchers.Main) {
                            callback(null)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback(null)
                    }
                }
            } else {
                response.close()
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                callback(null)
            }
        }
    }
}
