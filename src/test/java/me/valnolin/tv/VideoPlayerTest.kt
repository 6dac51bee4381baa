/*
 * Tests the in-app video player on Robolectric's ShadowMediaPlayer. play registers a 125000 ms
 * video for the URL, captures the MediaPlayer the app creates, starts the activity, and loads the
 * URL through the bridge. The surface is then reported as created by hand. Tests drive the player
 * with clicks, touch events and bridge calls, and advance the main looper clock with idle to run
 * posted work. They check the player's position and state, button icons, and view visibility. play
 * must run first in each test, since it sets player, controller and activity.
 */
package me.valnolin.tv

import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class VideoPlayerTest {
    private val url = "http://localhost:5000/video.mp4"
    /**
     * Set by the create listener in play, not by the test itself.
     */
    private lateinit var player: MediaPlayer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /** The page plays a video; the host has the media and gives the player its surface. */
    private fun play() {
        AppHost.newProcess()
        // MediaInfo takes the duration and then the preparation delay, so this media is 125 s long
        // and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.context, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(125000, 0))
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
        controller = AppHost.ready(AppHost.start())
        activity = controller.get()
        load()
    }

    private fun load() {
        AppHost.bridge(activity).load(url)
        shadowOf(Looper.getMainLooper()).idle()
        val surface = activity.findViewById<SurfaceView>(R.id.surfaceView)
        // The fake holder calls no callbacks by itself, so the test calls surfaceCreated on each
        // registered one. The player is expected to play only after this.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the resource id the button's drawable was made from, which is how the play and pause
     * icons are told apart.
     */
    private fun icon(id: Int) = shadowOf(activity.findViewById<ImageButton>(id).drawable).createdFromResId
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playerPlaysAndItsControlsWork() {
        play()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alter_player).visibility)
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.ic_pause, icon(R.id.play_pause))
        click(R.id.play_pause)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause))
        idle(1000)
        click(R.id.play_pause)
        assertTrue(player.isPlaying)

        player.seekTo(20000)
        idle(0)
        // From 20000 ms, forward_10 gives 30000 and back_10 returns to 20000, so each button moves
        // 10 s.
        click(R.id.forward_10)
        idle(0)
        assertEquals(30000, player.currentPosition)
        click(R.id.back_10)
        idle(0)
        assertEquals(20000, player.currentPosition)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar)
        assertEquals(125000, seekBar.max)
        // fromUser is true, so the listener treats it as a drag by the user and seeks to 65000.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 65000, true)
        idle(0)
        assertEquals(65000, player.currentPosition)
        idle(1000)
        // left_time shows the position as mm:ss. 65000 ms is 01:05, and after 1 s of play 66000 ms
        // is 01:06, depending on whether the display has refreshed yet.
        assertTrue(activity.findViewById<TextView>(R.id.left_time).text.matches(Regex("01:0[56]")))
    }

    @Test
    fun playerGoesOnWhereItWasAfterTheAppWasInTheBackground() {
        play()
        player.seekTo(20000)
        idle(0)
        val surface = activity.findViewById<SurfaceView>(R.id.surfaceView)
        // Lifecycle and surface events run in the order a trip to the background produces: pause
        // and stop, then the surface goes, then restart and resume, then the surface returns.
        controller.pause().stop()
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(surface.holder) }
        controller.restart().resume()
        val back = SystemClock.uptimeMillis()
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        idle(0)
        assertTrue(player.isPlaying)
        // Frames Robolectric draws meanwhile move the clock, and the player plays on with it.
        assertTrue(player.currentPosition in 20000..20000 + (SystemClock.uptimeMillis() - back).toInt())
    }

    @Test
    fun tapShowsTheControlsAndTheyHideAfterThreeSeconds() {
        play()
        val controls = activity.findViewById<View>(R.id.controllers1)
        val surface = activity.findViewById<SurfaceView>(R.id.surfaceView)
        val tap = { surface.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0)) }
        // The controls start out visible, so the first tap hides them and the second shows them
        // again.
        tap()
        assertEquals(View.GONE, controls.visibility)
        tap()
        assertEquals(View.VISIBLE, controls.visibility)
        idle(3000)
        assertEquals(View.GONE, controls.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.exit).visibility)
    }

    @Test
    fun dragFullScreenCloseAndBack() {
        play()
        val container = activity.findViewById<View>(R.id.alter_player)
        // The finger moves from (10,10) to (60,90), so the container should move by (50,80) from
        // its start at the origin.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60f, 90f, 0))
        idle(100)
        assertEquals(50f, container.x)
        assertEquals(80f, container.y)

        val height = container.layoutParams.height
        click(R.id.full_screen)
        idle(100)
        assertEquals(0f, container.y)
        // -1 is MATCH_PARENT, so full screen fills the parent's height; the second click must
        // restore the height saved here.
        assertEquals(-1, container.layoutParams.height)
        click(R.id.full_screen)
        assertEquals(height, container.layoutParams.height)

        click(R.id.exit)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("VLCPlayerFragment"))
        assertEquals(View.GONE, container.visibility)

        // Reopens the player so that the back press can be checked on its own.
        load()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("VLCPlayerFragment"))
    }

    @Test
    fun subtitlesAndLoadingText() {
        play()
        val srt = File(activity.cacheDir, "movie.srt")
        // One SRT cue, shown from 1 s to 4 s; the player should then list exactly one timed text
        // track.
        srt.writeText("1\n00:00:01,000 --> 00:00:04,000\nHello\n")
        AppHost.bridge(activity).addSubtitles(srt.path)
        assertEquals(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, player.trackInfo.single().trackType)
        assertTrue(ShadowLog.getLogsForTag("MediaPlayerFragment").any { it.msg == "Subtitle track selected." })
        AppHost.bridge(activity).addSubtitles("/no/such.srt")
        assertTrue(ShadowLog.getLogsForTag("MediaPlayerFragment").any { it.msg == "Subtitle file does not exist: /no/such.srt" })

        // The bridge call is made on AppHost's bridge thread, and idle(0) lets the main looper run
        // before the text is read.
        AppHost.onBridgeThread { AppHost.bridge(activity).changeLoadingText("Buffering") }
        idle(0)
        assertEquals("Buffering", activity.findViewById<TextView>(R.id.loading_message).text.toString())
    }

    @Test
    fun localServerTextShowsAndHides() {
        play()
        val message = activity.findViewById<TextView>(R.id.loading_message)
        // Waits for the message to hide, then checks the last text it showed, which names the web
        // app version.
        AppHost.runUntil { message.visibility == View.GONE }
        assertEquals("Preparing the stream (web app 1.0.0)", message.text.toString())
    }
}
