/*
 * Starts MainActivity on a fresh process and checks what startup does. The web app is copied into
 * files, node is given its main.js, and the WebView loads the local page. A non-JSON reply from
 * the check endpoint shows as a toast while the splash stays up. An update folder installed in
 * files takes the place of the bundled copy.
 */
package me.valnolin.tv

import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MainActivityStartTest {
    @Before
    fun newProcess() = AppHost.newProcess()

    @Test
    fun startCopiesTheWebAppRunsNodeAndLoadsThePage() {
        val activity = AppHost.startedAndReady()
        val mainJs = File(activity.filesDir, "nodejs-project/main.js")
        assertTrue(mainJs.exists())
        // Node's first argument is the script path, so it shows which main.js runs.
        assertEquals(mainJs.absolutePath, AppHost.nodeArguments()[0])
        assertEquals("http://localhost:5000", shadowOf(activity.webView).lastLoadedUrl)

        val text = activity.findViewById<TextView>(R.id.loading_text)
        val shown = text.text.toString()
        // Once the splash is gone, the loading text must stay the same over 600 ms of real-time
        // looper steps.
        AppHost.runFor(600)
        assertEquals(shown, text.text.toString())
    }

    @Test
    fun checkBodyThatIsNotJsonIsShownAsAToast() {
        // Binds the port the page is loaded from, so the app's request to /check gets the plain
        // body "starting".
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 5000), 0)
        server.createContext("/check") { exchange ->
            val body = "starting".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val activity = AppHost.start().get()
            // Waits in real time, because the toast appears only after the HTTP reply arrives.
            AppHost.runUntil { ShadowToast.getLatestToast() != null }
            assertTrue(ShadowToast.getTextOfLatestToast().contains("starting"))
            assertEquals(View.VISIBLE, activity.splashScreen.visibility)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anInstalledUpdateWithAVersionIsTheOneThatRuns() {
        // The install location of an update inside filesDir; after startup, the main.js under it
        // must be the one passed to node.
        val installed = File(AppHost.context.filesDir, "nodejs-project/onvo-tv/onvo-tv-main")
        AppHost.copyWebApp(installed)
        AppHost.startedAndReady()
        assertEquals(File(installed, "main.js").absolutePath, AppHost.nodeArguments()[0])
    }
}
