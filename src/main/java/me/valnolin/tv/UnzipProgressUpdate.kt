/*
 * Writes a fixed unzip value into the splash screen's progress bar.
 */
package me.valnolin.tv

class UnzipProgressUpdate(private val activity: MainActivity, private val unzipProgress: Int) {
    suspend fun run() {
        activity.binding.splashScreen.updateProgress.progress = unzipProgress
    }
}
