/*
 * Drives one launch from start to finish. newProcess resets the host, and the launcher activity is
 * built from the manifest's launch intent. The onboarding pager is clicked through to its last
 * slide, and the activity that start opens is run through AppHost. watch then steps the main
 * looper in real time and prints each change of screen state and each new script, while save
 * captures the screens along the way. The seen set carries over between watch calls.
 */
package me.valnolin.tv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would, on Robolectric: the manifest's launcher, a tap on the
 * onboarding's start, then the main screen until its splash is gone and any update the version
 * server offers is installed. Prints what each screen shows and saves it as target/screen-*.png.
 * Run: mvn test -Dtest=Start [-Dtv.versionApi=http://localhost:5001]
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Scripts already printed, kept across watch calls so that a later call prints only scripts it
     * has not seen before.
     */
    private var seen = setOf<String>()

    @Test
    fun launch() {
        // With no -Dtv.versionApi the property is null, which clears the system property instead
        // of using AppHost's default address.
        AppHost.newProcess(System.getProperty("tv.versionApi"))
        val context = AppHost.context
        // The launcher is read from the manifest, not named, so the test follows whichever
        // activity the package declares as its launcher.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val onBoard = Robolectric.buildActivity(launcherClass, launcher).setup().get()
        val pager = onBoard.requireViewById<ViewPager>(R.id.viewPager)
        // Each pass lets the slide settle for 400 ms, prints and saves it, and stops on the last
        // index (count - 1); otherwise next moves one slide. With 3 slides it saves slides 1, 2
        // and 3 and clicks next twice.
        while (true) {
            AppHost.runFor(400)
            println("Onboarding, slide ${pager.currentItem + 1} of ${pager.adapter!!.count}: ${slideTitle(pager)}")
            save(onBoard, "onboarding-${pager.currentItem + 1}")
            if (pager.currentItem == pager.adapter!!.count - 1) break
            onBoard.findViewById<View>(R.id.next_button).performClick()
        }
        onBoard.findViewById<View>(R.id.start_app).performClick()
        // Robolectric records the intent the click starts but does not start the activity itself,
        // so it is taken from the shadow and started through AppHost.
        val next = shadowOf(onBoard).nextStartedActivity
        println("Start tapped: opens ${next.component!!.className}")

        val main = AppHost.start(next).get()
        val splashText = main.findViewById<TextView>(R.id.loading_text)
        println("Main screen: splash \"${splashText.text}\"")
        save(main, "splash")
        // Uses the default 30 s timeout. watch returns quietly on timeout, so a splash that never
        // hides shows only in the output and screenshots.
        watch(main) { main.splashScreen.visibility == View.GONE }
        save(main, "main")
        // The version check answers after the start; an update shows the splash again.
        watch(main, 8000) { false }
        // Only if the splash came back is the update given up to 60 s to finish.
        if (main.splashScreen.visibility == View.VISIBLE) watch(main, 60000) { main.splashScreen.visibility == View.GONE }
        save(main, "end")
    }

    /**
     * The visible slide is the child whose left edge equals currentItem times the pager width:
     * with width 1080 and index 1, it is the child at left 1080. If no child matches, the
     * safe-call chain yields null and toString gives the text "null".
     */
    private fun slideTitle(pager: ViewPager): String =
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .firstOrNull { it.left == pager.currentItem * pager.width }?.findViewById<TextView>(R.id.title)?.text.toString()

    /** Runs the app until [done], printing the splash text, the page's URL and each script sent. */
    private fun watch(main: MainActivity, timeoutMs: Long = 30000, done: () -> Boolean) {
        // The timeout is in wall-clock time, because each step also sleeps in AppHost.runUntil.
        val end = System.currentTimeMillis() + timeoutMs
        var last = ""
        // done is checked before each step, so a condition that already holds returns at once and
        // prints nothing.
        while (!done() && System.currentTimeMillis() < end) {
            AppHost.runFor(100)
            // Trailing dots are dropped so that texts differing only in their dots, such as
            // "Loading.." and "Loading...", count as one state.
            val splash = main.findViewById<TextView>(R.id.loading_text).text.toString().trimEnd('.')
            val progress = main.binding.splashScreen.updateProgress
            val state = if (main.splashScreen.visibility == View.VISIBLE) "splash \"$splash\"" +
                (if (progress.visibility == View.VISIBLE) ", progress ${progress.progress}%" else "") else "page"
            val url = shadowOf(main.webView).lastLoadedUrl
            val line = "$state, WebView at $url"
            // A line is printed only when the splash text, progress or URL changed since the last
            // step.
            if (line != last) println(line)
            last = line
            AppHost.scripts(main.webView).filter { it !in seen }.forEach { println("  script to the page: $it") }
            // Every current script is added after printing, so each one is printed only in the
            // step where it first appears.
            seen = seen + AppHost.scripts(main.webView)
        }
    }

    /**
     * Draws the window's decor view into an ARGB bitmap of the view's size and writes it as a PNG.
     * FileOutputStream throws if the target directory does not exist.
     */
    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }
}
