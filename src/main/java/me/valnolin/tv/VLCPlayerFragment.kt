/*
 * Plays the video whose address arrives in the fragment arguments under "Video_Url", using
 * Android's MediaPlayer drawn into a SurfaceView, with overlay controls for play and pause,
 * 10-second skips, a seek bar, full screen and closing. Control runs from onViewCreated, which
 * registers for surface events, to surfaceCreated, which builds and prepares a player; the
 * prepared callback starts playback, begins the once-a-second seek bar refresh and opens a
 * WebSocket whose text messages are shown in the loading label. The shared main-looper handler
 * carries the seek bar refresh, the WebSocket updates and the timer that hides the controls 3000
 * ms after they are shown. onPause saves the position so that a player rebuilt for a new surface
 * resumes there, and the player is released when the surface is destroyed and again in onDestroy
 * if it was ever created.
 */
package me.valnolin.tv

import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView

import java.io.File
import java.util.concurrent.TimeUnit

import me.valnolin.tv.databinding.FragmentVlcPlayerBinding

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Implements SurfaceHolder.Callback so that the drawing surface's lifecycle decides when a player
 * is built and when it is released.
 */
class VLCPlayerFragment : Fragment(), SurfaceHolder.Callback {

    private lateinit var binding: FragmentVlcPlayerBinding
    private lateinit var surfaceView: SurfaceView
    private lateinit var playPauseButton: ImageButton
    private lateinit var loadingMessage: TextView
    /**
     * Assigned only in initializeMediaPlayer, so the button listeners, onPause and
     * onConfigurationChanged expect the surface to have been created first; reading a lateinit
     * property before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var surfaceHolder: SurfaceHolder
    private lateinit var controllers1: LinearLayout
    private lateinit var controllers2: LinearLayout
    private lateinit var seekBar: SeekBar
    private lateinit var fullScreenButton: ImageButton
    private lateinit var closeButton: ImageButton
    private lateinit var leftTime: TextView
    private lateinit var subtitleView: TextView
    private lateinit var forwardButton: ImageButton
    private lateinit var backwardButton: ImageButton
    /**
     * Flipped at the end of toggleFullScreen and chooses which branch the next call runs.
     */
    private var isFullScreen = false
    /**
     * Holds the container's layout width and height from before full screen; these may be the
     * MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes, and are put back on leaving
     * full screen.
     */
    private var originalHeight = 0
    private var originalWidth = 0
    /**
     * Playback position in milliseconds saved by onPause and applied when the next player is
     * prepared; it starts at 0, so the first start plays from the beginning.
     */
    private var currentPosition = 0
    /**
     * Bound to the main looper so that work posted from OkHttp's callback threads and the delayed
     * refreshes touch views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Hides both control bars and the close button but leaves the subtitle placement as it is;
     * toggleControllersVisibility schedules it 3000 ms after showing the controls.
     */
    private val hideControllersRunnable = Runnable {
        controllers1.visibility = View.GONE
        controllers2.visibility = View.GONE
        closeButton.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself; the views are cached in fields for the listeners below.
        binding = FragmentVlcPlayerBinding.inflate(inflater, container, false)
        surfaceView = binding.surfaceView
        controllers1 = binding.controllers1
        controllers2 = binding.controllers2
        seekBar = binding.seekBar
        playPauseButton = binding.playPause
        subtitleView = binding.subtitle
        leftTime = binding.leftTime
        fullScreenButton = binding.fullScreen
        forwardButton = binding.forward10
        backwardButton = binding.back10
        loadingMessage = binding.loadingMessage
        closeButton = binding.exit
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        customizeStatusBar()
        makeStatusBarTransparent()

        surfaceHolder = surfaceView.holder
        // The player is not created here but in surfaceCreated, because setDisplay needs a holder
        // whose surface exists.
        surfaceHolder.addCallback(this)

        // Only ACTION_DOWN toggles, so one tap toggles once instead of once per move event.
        surfaceView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                toggleControllersVisibility() // Show or hide the controllers
            }
            // Returning false leaves the touch unconsumed.
            return@setOnTouchListener false
        }

        // The icon shows the action the next tap performs; the seek bar loop stops while paused,
        // so starting again must restart it.
        playPauseButton.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                playPauseButton.setImageResource(R.drawable.ic_play)
            } else {
                mediaPlayer.start()
                playPauseButton.setImageResource(R.drawable.ic_pause)
                updateSeekBar()
            }
        }
        forwardButton.setOnClickListener {
            // Skips 10000 ms ahead from the current position, for example 65000 ms becomes 75000
            // ms; the backward button below subtracts the same amount.
            mediaPlayer.seekTo(mediaPlayer.currentPosition + 10000)
        }
        backwardButton.setOnClickListener {
            mediaPlayer.seekTo(mediaPlayer.currentPosition - 10000)
        }
        fullScreenButton.setOnClickListener {
            toggleFullScreen()
        }
        closeButton.setOnClickListener {
            (activity as MainActivity).removeVLCPlayerFragment()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // updateSeekBar sets progress from code, which also calls onProgressChanged with
                // fromUser false; without this check each refresh would seek the player to its own
                // position.
                if (fromUser) {
                    mediaPlayer.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Runs each time a surface is created, so a surface recreated after the fragment returns to
     * view gets a fresh player.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        initializeMediaPlayer()
    }

    /**
     * Both orientations recompute the size from the player's current video dimensions;
     * adjustSurfaceViewSize itself chooses fitting or filling from the resources' orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("VLCPlayerFragment", "Switched to landscape mode")
            adjustSurfaceViewSize(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("VLCPlayerFragment", "Switched to portrait mode")
            adjustSurfaceViewSize(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
        }
    }


    /**
     * Attaches the surface, sets the data source from the "Video_Url" argument, registers the
     * callbacks and then prepares asynchronously, so the call returns at once and playback begins
     * later in the prepared listener.
     */
    private fun initializeMediaPlayer() {
        (activity as MainActivity).makeStatusBarTransparent()
        mediaPlayer = MediaPlayer().apply {
            setDisplay(surfaceHolder)
            setDataSource(requireContext(), Uri.parse(arguments?.getString("Video_Url")))
            Log.i("Video_Url", arguments?.getString("Video_Url").toString())

            // Set up listeners for MediaPlayer events
            setOnPreparedListener {
                // Making the maximum the duration in milliseconds keeps seek bar progress and
                // player position in the same unit, so either can be passed straight to the other.
                seekBar.max = mediaPlayer.duration
                // A player rebuilt for a new surface goes on from the position onPause saved.
                seekTo(this@VLCPlayerFragment.currentPosition)
                start()
                playPauseButton.setImageResource(R.drawable.ic_pause)
                updateSeekBar()
                // The screen is kept awake from the start of playback until the completion
                // listener clears the flag.
                keepScreenOn(true)
                // The WebSocket is opened from the prepared callback, once per prepared player.
                connectToWebSocket()

            }

            setOnCompletionListener {
                playPauseButton.setImageResource(R.drawable.ic_play)
                keepScreenOn(false)
            }

            // Returning true marks the error as handled, and in that case MediaPlayer does not
            // call the completion listener, so the pause icon and the keep-awake flag stay set.
            setOnErrorListener { mp, what, extra ->
                // Handle errors
                Log.e("MediaPlayerFragment", "Error: $what, Extra: $extra")
                true // Return true if the error is handled
            }

            // A null or empty cue hides the view, which clears the previous subtitle when a cue
            // ends.
            setOnTimedTextListener { mp, text ->
                subtitleView.text = text?.text
                subtitleView.visibility = if (text?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            // Resizes the surface whenever the player reports new video dimensions, including the
            // first report after preparation.
            setOnVideoSizeChangedListener { mp, width, height ->
                // Handle video size changes
                adjustSurfaceViewSize(width, height)
            }


            // Prepare the MediaPlayer asynchronously
            prepareAsync()
        }
    }
    /**
     * Treats the argument as a local file path and adds it as a SubRip track; any exception,
     * including one from a player that does not exist yet, is logged and swallowed, so a caller
     * gets no failure signal.
     */
    fun loadSubtitles(subtitleUrl: String) {
        Log.i("VLCPlayerFragment", "Loading subtitles from: $subtitleUrl")
        try {
            val subtitleFile = File(subtitleUrl) // Use the URL or local path
            if (subtitleFile.exists()) {
                // The MIME type tells MediaPlayer to parse the file as SubRip.
                mediaPlayer.addTimedTextSource(
                    subtitleFile.absolutePath,
                    "application/x-subrip"
                )

                // Get the subtitle track index
                val trackInfo = mediaPlayer.trackInfo
                // The added file is the last timed-text track in trackInfo. A result of -1 means none
                // was found.
                val subtitleTrackIndex = trackInfo.indexOfLast { it.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT }

                Log.e("MediaPlayerFragment", "Track index: $subtitleTrackIndex")

                // A track is selected only when the search found one; its cues then reach the
                // timed-text listener.
                if (subtitleTrackIndex >= 0) {
                    mediaPlayer.selectTrack(subtitleTrackIndex) // Select the subtitle track

                    Log.i("MediaPlayerFragment", "Subtitle track selected.")
                } else {
                    Log.e("MediaPlayerFragment", "No subtitle track found.")
                }
            } else {
                Log.e("MediaPlayerFragment", "Subtitle file does not exist: $subtitleUrl")
            }
        } catch (e: Exception) {
            Log.e("MediaPlayerFragment", "Failed to load subtitles: ${e.message}")
        }
    }
    /**
     * In portrait, fits the video inside the surface's current size while keeping its aspect
     * ratio. Example: surface 1080x1920 (ratio 0.5625) and video 1920x1080 (ratio 1.778) gives
     * width 1080 and height 1080 / 1.778 = 607. A video 720x1280 (ratio 0.5625) in a 1080x1600
     * surface (ratio 0.675) gives width 1600 x 0.5625 = 900 and height 1600.
     */
    private fun adjustSurfaceViewSize(videoWidth: Int, videoHeight: Int) {
        val screenWidth = surfaceView.width
        val screenHeight = surfaceView.height

        val videoRatio = videoWidth.toFloat() / videoHeight
        val surfaceRatio = screenWidth.toFloat() / screenHeight

        val layoutParams = surfaceView.layoutParams

        // Check the current orientation of the device
        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Adjusting for portrait orientation
            if (videoRatio > surfaceRatio) {
                // Video is wider than the screen, fit width
                layoutParams.width = screenWidth
                layoutParams.height = (screenWidth / videoRatio).toInt()
            } else {
                // Video is taller than the screen, fit height
                layoutParams.width = (screenHeight * videoRatio).toInt()
                layoutParams.height = screenHeight
            }
        } else {
            // Adjusting for landscape orientation: fill the parent
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        }

        // Assigning the params back makes the view lay itself out again with the new size.
        surfaceView.layoutParams = layoutParams
    }
    /**
     * Builds a new client on each call; incoming text replaces the loading label, and closing or
     * closed hides it. Open and failure do nothing, so after a failure the label keeps whatever it
     * last showed. OkHttp runs these callbacks off the main thread, hence each view change is
     * posted to the handler.
     */
    private fun connectToWebSocket() {
        val client = OkHttpClient()
        val request = Request.Builder().url("ws://localhost:5000").build()
        client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Handle incoming messages from the server
                handler.post{
                    loadingMessage.text = text
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                handler.post{
                    loadingMessage.visibility = View.GONE
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                handler.post{
                    loadingMessage.visibility = View.GONE
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            }
        })
    }

    /**
     * Enters full screen by resizing the activity's R.id.alter_player container to match its
     * parent and hiding the system bars, and leaves by restoring the saved size and showing the
     * bars again. The new params are built with only width and height, so any rules or margins the
     * container had before are not carried over; the activity's disableMoving and enableMoving are
     * called in pairs with entering and leaving.
     */
    private fun toggleFullScreen() {
        // Container that hosts the player
        val fragmentContainerView =
            requireActivity().findViewById<FragmentContainerView>(R.id.alter_player)
        (activity as MainActivity).makeStatusBarTransparent()

        if (!isFullScreen) {
            // Switching to full-screen mode
            (activity as MainActivity).disableMoving()
            // Save the original layout dimensions of the FragmentContainerView
            originalWidth = fragmentContainerView.layoutParams.width
            // These are read before the new params are assigned, otherwise the restore would get
            // MATCH_PARENT back.
            originalHeight = fragmentContainerView.layoutParams.height

            // Set the FragmentContainerView to fill the screen
            val fullScreenParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            // Apply the new layout parameters to the FragmentContainerView

            fragmentContainerView.layoutParams = fullScreenParams

            fragmentContainerView.requestLayout()

            val window = requireActivity().window

            // API 30 and later hide the bars through the insets controller, while older versions
            // rely on systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For Android 11 (API 30) and above
                window.insetsController?.hide(WindowInsets.Type.systemBars())
                window.setDecorFitsSystemWindows(false) // Optional: allow your app to draw edge-to-edge

                // Set the status bar color to transparent if needed
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            } else {
                // For Android 10 (API 29) and below
                val decorView = window.decorView
                // With HIDE_NAVIGATION and FULLSCREEN both bars are hidden; IMMERSIVE_STICKY lets
                // a swipe show them briefly without ending the hidden state.
                decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // This ensures the navigation bar stays hidden when the user interacts with the screen.
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Makes the layout stretch behind the status and navigation bars.
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT

                // Logging after change
                Log.d(
                    "FullScreenToggle",
                    "Before: width = ${fragmentContainerView.width}, height = ${fragmentContainerView.height}"
                )

                // Accessing bounds of the FragmentContainerView in full-screen mode
                Log.d(
                    "FragmentBounds",
                    "FragmentContainerView bounds: ${fragmentContainerView.left}, ${fragmentContainerView.top}, ${fragmentContainerView.right}, ${fragmentContainerView.bottom}"
                )
            }
        } else {
            // Restoring the original size
            (activity as MainActivity).enableMoving()


            // Restore the original layout parameters by setting the saved width and height
            val originalParams = RelativeLayout.LayoutParams(
                originalWidth,
                originalHeight
            )

            // Apply the original layout parameters to the FragmentContainerView
            fragmentContainerView.layoutParams = originalParams

            // Force layout refresh
            fragmentContainerView.requestLayout()


            val window = requireActivity().window

            // The restore mirrors the entry branch per API level, showing the bars that entry hid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For Android 11 (API 30) and above
                window.insetsController?.show(WindowInsets.Type.systemBars())
                window.setDecorFitsSystemWindows(false) // Allow the app to draw edge-to-edge

                // Set the status bar and navigation bar colors to transparent if needed
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            } else {
                // For Android 10 (API 29) and below
                val decorView = window.decorView

                // Set visibility flags to restore system UI elements
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        )

                // Optionally keep the status bar and navigation bar transparent
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            }


            // Logging after change
            Log.d(
                "FullScreenToggle",
                "After: width = ${fragmentContainerView.width}, height = ${fragmentContainerView.height}"
            )

            // Accessing bounds of the FragmentContainerView after restoring
            Log.d(
                "FragmentBounds",
                "FragmentContainerView bounds: ${fragmentContainerView.left}, ${fragmentContainerView.top}, ${fragmentContainerView.right}, ${fragmentContainerView.bottom}"
            )
        }

        // Toggle the full-screen state
        isFullScreen = !isFullScreen
    }


    /**
     * Chooses the branch from controllers1 alone and applies the same visibility to both bars and
     * the close button. The subtitle's RelativeLayout rules are swapped so it sits above
     * controllers1 or at the parent's bottom.
     */
    private fun toggleControllersVisibility() {
        if (controllers1.visibility == View.VISIBLE) {
            controllers1.visibility = View.GONE
            controllers2.visibility = View.GONE
            closeButton.visibility = View.GONE
            // The cast expects the subtitle's parent to be a RelativeLayout; removing the opposing
            // rule first stops ABOVE and ALIGN_PARENT_BOTTOM from being set together.
            val params = subtitleView.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.ABOVE)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // Converted for the screen density, for example 18 dp at density 2.0 is 36 px.
            params.bottomMargin = dpToPx(18)
            subtitleView.layoutParams = params
        } else {
            controllers1.visibility = View.VISIBLE
            controllers2.visibility = View.VISIBLE
            closeButton.visibility = View.VISIBLE
            val params = subtitleView.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ABOVE, R.id.controllers1)
            params.bottomMargin = dpToPx(10)
            subtitleView.layoutParams = params

            // Removing the pending runnable first restarts the delay, so each show gets a full
            // 3000 ms before the controls hide.
            handler.removeCallbacks(hideControllersRunnable)
            handler.postDelayed(hideControllersRunnable, 3000)
            val param = subtitleView.layoutParams as RelativeLayout.LayoutParams
            param.removeRule(RelativeLayout.ABOVE)
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            param.bottomMargin = dpToPx(18)
            subtitleView.layoutParams = param

        }
    }

    /**
     * Reschedules itself every 1000 ms only while playing, so the loop ends on pause or completion
     * and the play button and prepared listener start it again. A released player throws
     * IllegalStateException on these calls, which ends the loop here with a log entry.
     */
    private fun updateSeekBar() {
        try {
            seekBar.progress = mediaPlayer.currentPosition
            // Shows the elapsed time, not the remaining time.
            leftTime.text = formatTime(mediaPlayer.currentPosition)

            if (mediaPlayer.isPlaying) {
                handler.postDelayed({ updateSeekBar() }, 1000)
            }
        } catch (e: Exception) {
            Log.e("Fuck", e.message.toString())
        }

    }

    /**
     * Minutes are not wrapped at an hour: 3725000 ms gives 62 minutes and 3725 % 60 = 5 seconds,
     * formatted as "62:05".
     */
    private fun formatTime(milliseconds: Int): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds.toLong())
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.toLong()) % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * The safe calls skip the flag change when the fragment is not attached to an activity.
     */
    private fun keepScreenOn(keepOn: Boolean) {
        if (keepOn) {
            activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Handle surface changes if necessary
    }

    /**
     * Releasing here means the next surfaceCreated must build a new player, which resumes from the
     * position onPause saved.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer.release()
    }

    /**
     * The position is read before pausing and while the player is still usable, so a rebuilt
     * player can seek back to it.
     */
    override fun onPause() {
        super.onPause()
        currentPosition = mediaPlayer.currentPosition
        mediaPlayer.pause()
        playPauseButton.setImageResource(R.drawable.ic_play)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The isInitialized check keeps a fragment whose surface never appeared from reading the unset
     * property.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    /**
     * Sets the loading label directly; binding is assigned in onCreateView, so this works only
     * once the view exists.
     */
    fun simulateLoading(text: String) {
        Log.i("TEST FUCK", "fuckksss")
        binding.loadingMessage.text = text

    }

    /**
     * Sets the status bar color to R.color.dotColor with dark icons; below API 30
     * systemUiVisibility is assigned rather than combined, so this value replaces any earlier
     * flags.
     */
    private fun customizeStatusBar() {
        val window = requireActivity().window
        window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.dotColor) // Set status bar color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Light status bar appearance (dark icons)
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Lets content lay out behind a transparent status bar; LAYOUT_STABLE keeps the insets the
     * same whether or not the bars are shown. It assigns systemUiVisibility, replacing the
     * light-status-bar flag set just before in onViewCreated.
     */
    private fun makeStatusBarTransparent() {
        val window = requireActivity().window
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Truncates toward zero, for example 10 dp at density 2.625 is 26.25, giving 26 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }


}
