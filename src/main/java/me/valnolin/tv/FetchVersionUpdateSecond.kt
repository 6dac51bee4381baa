/*
 * Same as FetchVersionUpdateFirst: a suspending wrapper over activity.getUpdateFiles.
 */
package me.valnolin.tv

import java.io.File

class FetchVersionUpdateSecond(
    private val activity: MainActivity,
    private val repoUrl: String,
    private val nodejsProjectDir: File
) {
    suspend fun run() {
        activity.getUpdateFiles(repoUrl, nodejsProjectDir)
    }
}
