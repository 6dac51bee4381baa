/*
 * Tests the app's update flow against the update server in stubs/update-server, run as a separate
 * Java process on port 5011. Each server test starts that process with an option, waits for its
 * ready line, then hands the address to AppHost.newProcess before starting the activity. The tests
 * then poll the "status" preference and the installed project folder until the app has acted on
 * the server's answer. stopServer kills the process after each test so the next one can bind the
 * same port.
 */
package me.valnolin.tv

import android.content.Context
import android.view.View
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class UpdateTest {
    /**
     * Stays null in tests that start no server, so the ?. calls in stopServer skip it.
     */
    private var server: Process? = null
    /**
     * A getter, so each read asks AppHost.context again; "status" holds the installed web app
     * version, or null when none is saved.
     */
    private val prefs get() = AppHost.context.getSharedPreferences("onvo_prefs", Context.MODE_PRIVATE)
    private val installed get() = File(AppHost.context.filesDir, "nodejs-project/onvo-tv/onvo-tv-main")

    /** The version server stand-in on port 5011, answering with [options]. */
    private fun versionServer(vararg options: String) {
        // The path of the running JVM, so the child runs the single-file source with the same
        // Java.
        val java = ProcessHandle.current().info().command().get()
        server = ProcessBuilder(java, "stubs/update-server/UpdateServer.java", "--port", "5011", *options)
            .redirectErrorStream(true).start()
        // Blocks until the server's first line, which it prints only after server.start(), so the
        // port is listening before the app asks. Errors are merged into the same stream, so a
        // failed start shows up as the assertion message.
        val ready = server!!.inputStream.bufferedReader().readLine()
        assertTrue(ready, ready.startsWith("version server on 5011"))
        AppHost.newProcess("http://localhost:5011")
    }

    @After
    fun stopServer() {
        // waitFor makes sure the port is free before the next test starts a server on it.
        server?.destroyForcibly()?.waitFor()
    }

    /**
     * Names of the app's downloaded zips in the temp folder; comparing this set before and after
     * shows whether the download was deleted.
     */
    private fun tempZips() = File(System.getProperty("java.io.tmpdir")).list()!!.filter { it.startsWith("downloaded_zip") }.toSet()

    @Test
    fun updateInstallsThePackageAndTheNextStartRunsIt() {
        // With no option the server answers "update" to version 2.0.0 for any other current
        // version.
        versionServer()
        val zipsBefore = tempZips()
        val activity = AppHost.startedAndReady()
        AppHost.runUntil { prefs.getString("status", null) != null }
        assertEquals("2.0.0", prefs.getString("status", null))
        assertTrue(File(installed, "main.js").exists())
        assertEquals(View.GONE, activity.splashScreen.visibility)
        assertTrue(AppHost.scripts(activity.webView).last().contains("Android.restartApp()"))
        // Waits until every new downloaded zip is gone again.
        AppHost.runUntil { tempZips() == zipsBefore }

        AppHost.bridge(activity).restartApp()
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        // The restart intent recorded above is replayed after node stops; node's first argument
        // must then be the installed main.js.
        AppHost.stopNode()
        AppHost.startedAndReady(restart)
        assertEquals(File(installed, "main.js").absolutePath, AppHost.nodeArguments()[0])
    }

    @Test
    fun wipeDeletesTheInstalledProjectBeforeUpdating() {
        // "wipe" is answered to every query, whatever version the app reports.
        versionServer("wipe")
        AppHost.copyWebApp(installed)
        File(installed, "old.txt").writeText("old")
        val activity = AppHost.start().get()
        AppHost.runUntil { !installed.exists() }
        assertEquals(View.GONE, activity.binding.splashScreen.updateProgress.visibility)
        AppHost.runUntil { prefs.getString("status", null) == "2.0.0" }
        assertTrue(File(installed, "main.js").exists())
        assertFalse(File(installed, "old.txt").exists())
    }

    @Test
    fun resetClearsTheSavedStatus() {
        versionServer("reset")
        prefs.edit().putString("status", "1.0.0").commit()
        AppHost.startedAndReady()
        AppHost.runUntil { prefs.getString("status", null) == null }
    }

    @Test
    fun aServerThatIsDownLeavesTheAppAsItIs() {
        // No server is started, yet the app is still pointed at port 5011, so its version query
        // cannot be answered.
        AppHost.newProcess("http://localhost:5011")
        prefs.edit().putString("status", "1.0.0").commit()
        val activity = AppHost.startedAndReady()
        AppHost.runFor(4000)
        assertEquals("1.0.0", prefs.getString("status", null))
        assertFalse(installed.exists())
        assertEquals(View.GONE, activity.splashScreen.visibility)
    }

    @Test
    fun aZipEntryOutsideTheTargetIsRefused() {
        AppHost.newProcess()
        val activity = AppHost.start().get()
        val zip = File(activity.cacheDir, "package.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("../outside.txt"))
            it.write("out".toByteArray())
            it.putNextEntry(ZipEntry("onvo-tv-main/inside.txt"))
            it.write("in".toByteArray())
        }
        val target = File(activity.filesDir, "target")
        // unzip runs inside runBlocking on its own thread, which leaves the test thread free to
        // drive runUntil until that thread ends.
        val unzip = thread { runBlocking { activity.unzip(zip, target, 2) } }
        AppHost.runUntil { !unzip.isAlive }
        // "../outside.txt" would resolve to filesDir itself, one level above target, so it must
        // not appear there.
        assertFalse(File(activity.filesDir, "outside.txt").exists())
        assertEquals("in", File(target, "onvo-tv-main/inside.txt").readText())
    }
}
