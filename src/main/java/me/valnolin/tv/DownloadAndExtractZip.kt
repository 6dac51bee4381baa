/*
 * Downloads the ZIP at repoUrl into a temp file, then hands it to activity.unzip for extraction
 * into nodejsProjectDir. While the ZIP downloads, it posts percentage progress to the main thread.
 * Once extraction returns, it schedules deletion of the temp file through activity.setTimeout and
 * calls onUpdateFilesDone on the main thread. An exception while counting or extracting deletes
 * the temp file, and one specific message also shows a toast. Any other failure is only logged, so
 * run always returns normally.
 */
package me.valnolin.tv

import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadAndExtractZip(
    private val repoUrl: String,
    private val activity: MainActivity,
    private val nodejsProjectDir: File
) {
    suspend fun run() {
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(repoUrl).build()
            // execute() blocks until the response headers arrive, and run does not switch
            // dispatchers around it, so the calling coroutine's thread waits here.
            val response = client.newCall(request).execute()

            Log.i("DownloadAndExtract", "Response received with status: ${response.code}")

            // On a non-success code the response is closed before throwing, and the outer catch
            // only logs, so the activity is never notified.
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Failed to download file: $repoUrl - Response code: ${response.code}")
            }
            // OkHttp reports -1 for an unknown length, and a missing body maps to 0; either value
            // turns off the percentage below.
            val contentLength = response.body?.contentLength() ?: 0L

            val tempFile = File.createTempFile("downloaded_zip", ".zip")
            Log.i("DownloadAndExtract", "Temporary file created at ${tempFile.absolutePath}")

            response.body?.byteStream().use { input ->
                if (input == null) {
                    throw IOException("Failed to retrieve the input stream from the response body.")
                }

                FileOutputStream(tempFile).use { output ->
                    val data = ByteArray(8192)
                    var total = 0L
                    var count: Int
                    while (input.read(data).also { count = it } != -1) {
                        output.write(data, 0, count)
                        total += count
                        // Without a known length (-1 when chunked) there is no percentage to show.
                        if (contentLength > 0) {
                            // Multiplying before dividing keeps integer precision, and Long
                            // arithmetic avoids overflow on large files; for example, 4096 of
                            // 16384 bytes gives 25.
                            val progress = (total * 100 / contentLength).toInt()
                            // A main-thread hop happens for every chunk read, up to 8192 bytes
                            // each, not only when the percentage changes.
                            withContext(Dispatchers.Main) {
                                updateDownloadProgress(activity, progress)
                            }
                        }
                    }

                    Log.i("DownloadAndExtract", "Downloaded ZIP file saved at ${tempFile.absolutePath}")
                }
            }

            try {
                Log.i("DownloadAndExtract", "Starting to unzip the file")
                // Count the entries first so the unzip step can report progress
                val numberOfFiles = ZipInputStream(FileInputStream(tempFile)).use { zipInputStream ->
                    generateSequence { zipInputStream.nextEntry }.count()
                }
                activity.unzip(tempFile, nodejsProjectDir, numberOfFiles)


                // Deletion is deferred by 5000 ms, so the file still exists when the log line
                // below runs.
                activity.setTimeout(5000L, DeleteZipFile(tempFile))

                Log.i("DownloadAndExtract", "ZIP file extracted and temporary file deleted")

                withContext(Dispatchers.Main) {
                    onUpdateFilesDone(activity)
                }

            } catch (e: Exception) {
                Log.e("DownloadAndExtract", "Error during unzipping: ${e.message}")
                tempFile.delete()
                // Only this message produces the toast; every other unzip error is only logged.
                if (e.message?.contains("End of input at character 0") == true) {
                    Log.e("DownloadAndExtract", "Re-extracting due to incomplete file")
                    withContext(Dispatchers.Main) {
                        Toast.makeText(activity, "Extraction failed. Retrying...", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("DownloadAndExtractZip", "Error: ${e.message}")
            Log.e("DownloadAndExtractZip", Log.getStackTraceString(e))
        }
    }
}
