package me.valnolin.tv

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.firebase.sessions.SessionLifecycleService
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * The host's part for tests: what Android and a device would do around the app (an install time,
 * a fresh process, the main looper running in real time).
 */
object AppHost {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** A fresh process: no node started yet, no Firebase app, the package installed. */
    fun newProcess(versionApi: String? = "http://localhost:1") {
        stopNode()
        FirebaseApp.clearInstancesForTest()
        // Android binds the declared Firebase sessions service; Robolectric hands out no binder.
        val sessions = ComponentName(context, SessionLifecycleService::class.java)
        val service = Robolectric.buildService(SessionLifecycleService::class.java).create().get()
        shadowOf(context as Application).setComponentNameAndServiceForBindService(sessions, service.onBind(Intent()))
        if (versionApi == null) System.clearProperty("tv.versionApi") else System.setProperty("tv.versionApi", versionApi)
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).lastUpdateTime = 1000L
    }

    private fun nodeProcesses(): List<ProcessHandle> =
        ProcessHandle.current().children().filter { it.info().command().orElse("").endsWith("/node") }.toList()

    fun stopNode() {
        val nodes = nodeProcesses()
        nodes.forEach { it.destroyForcibly() }
        nodes.forEach { it.onExit().join() }
        MainActivity.startedNodeAlready = false
    }

    fun nodeArguments(): List<String> =
        nodeProcesses().firstOrNull()?.info()?.arguments()?.orElse(emptyArray())?.toList() ?: emptyList()

    fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Runs the main looper in small real-time steps until [done] holds. */
    fun runUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        runUntil(ms + 5000) { System.currentTimeMillis() >= end }
    }

    fun startedAndReady(intent: Intent? = null): MainActivity = ready(start(intent)).get()

    /** Runs the main looper until the activity's splash is gone. */
    fun ready(controller: ActivityController<MainActivity>): ActivityController<MainActivity> {
        runUntil { controller.get().splashScreen.visibility == android.view.View.GONE }
        return controller
    }

    fun scripts(webView: WebView): List<String> = Shadow.extract<RecordingWebView>(webView).scripts

    fun bridge(activity: MainActivity): MainActivity.JavaScriptInterface =
        shadowOf(activity.webView).getJavascriptInterface("Android") as MainActivity.JavaScriptInterface

    /** Runs a page's call as WebView does: on its bridge thread, which has a looper of its own. */
    fun onBridgeThread(call: () -> Unit) {
        var failure: Throwable? = null
        val thread = Thread({ Looper.prepare(); try { call() } catch (e: Throwable) { failure = e } }, "JavaBridge")
        thread.start()
        thread.join()
        failure?.let { throw it }
    }

    fun copyWebApp(to: File) {
        File("stubs/nodejs-project").copyRecursively(to, overwrite = true)
    }
}

/** Robolectric's WebView, keeping every script the app sends to the page; like WebView, it takes
 * calls on its own thread only. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: android.webkit.ValueCallback<String>?) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "A WebView method was called on thread '${Thread.currentThread().name}'" }
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}
