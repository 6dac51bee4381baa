/*
 * Copies a download progress value into the splash screen's progress bar.
 */
package me.valnolin.tv

fun updateDownloadProgress(activity: MainActivity, downloadProgress: Int) {
    activity.binding.splashScreen.updateProgress.progress = downloadProgress
}
