/*
 * Calls MainActivity's page bridge and callbacks directly, the way the page and Android would, and
 * checks the effects through Robolectric shadows, recorded scripts, logs and toasts. Each test
 * starts from AppHost.newProcess and a started activity. page is the interface registered as
 * "Android", scripts is RecordingWebView's list, and idle runs the main-looper work that calls
 * leave behind. The tests cover billing, rewarded ads, the review prompt, utility calls, the
 * version check's token, folder export, popups and back press, the file chooser, page loading,
 * refresh and notification permission.
 */
package me.valnolin.tv

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import me.valnolin.tv.utils.ReviewManagerHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PageBridgeTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so it always reads the bridge of the current activity.
     */
    private val page get() = AppHost.bridge(activity)
    private val scripts get() = AppHost.scripts(activity.webView)
    /**
     * idle runs only main-looper tasks already due. Work that needs real time to pass goes through
     * AppHost.runUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns message texts only, and the tag must match exactly.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Before
    fun start() {
        AppHost.newProcess()
        activity = AppHost.start().get()
    }

    @Test
    fun subscriptionsWithoutBillingAndPurchaseUpdates() {
        // No billing service is reachable here, so setup fails at start and the premium button
        // then finds no subscription details.
        assertTrue(logs("IAP").any { it.startsWith("Billing setup failed") })
        activity.findViewById<android.view.View>(R.id.buttonPremium).performClick()
        assertTrue(logs("IAP").contains("Subscription details not found for Base Plan: premium-plan"))

        // Builds a result whose debug message is "code " plus the response code, so ERROR logs as
        // "code 6".
        val result = { code: Int -> BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code $code").build() }
        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        activity.onPurchasesUpdated(result(BillingResponseCode.ERROR), null)
        // An unacknowledged basic_subscription purchase. With no billing connection its
        // acknowledgement fails, which the final assertion checks.
        val purchase = Purchase("{\"productId\":\"basic_subscription\",\"purchaseToken\":\"token\",\"purchaseState\":0,\"acknowledged\":false}", "sig")
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
        // Runs any main-looper work left by the purchase updates before the logs are read.
        idle()
        assertTrue(logs("IAP").containsAll(listOf("User canceled the purchase", "Error during purchase: code 6",
            "Subscription purchase successful: basic_subscription")))
        assertTrue(logs("IAP").any { it.startsWith("Failed to acknowledge subscription purchase") })
    }

    @Test
    fun rewardedAdsRewardOnceAndAnEmptyKeyFails() {
        page.prepareAndLoadAd()
        // Type "r" on a rewarded unit sends exactly one userRewarded script.
        page.loadAdJS("rewarded-unit", "r")
        idle()
        assertEquals(listOf("javascript:userRewarded();"), scripts.filter { it.contains("userRewarded") })

        // Type "ri" on this unit sends userRewarded and then adSkipped as the last two scripts.
        page.loadAdJS("interstitial-unit", "ri")
        idle()
        assertEquals(listOf("javascript:userRewarded();", "javascript:adSkipped();"), scripts.takeLast(2))

        // An empty unit id gives no reward, so the userRewarded count stays at 2 and the TAG log
        // reports the invalid id.
        page.loadAdJS("", "r")
        idle()
        assertEquals(2, scripts.count { it.contains("userRewarded") })
        assertTrue(logs("TAG").any { it.contains("Invalid ad unit id") })
    }

    @Test
    fun reviewPromptFailsWithoutThePlayStoreAndRecordsNothing() {
        // The review request starts by itself after launch, so the test waits in real time until
        // the review tag logs anything.
        AppHost.runUntil { logs("FuckReview").isNotEmpty() }
        assertTrue(logs("FuckReview").all { it.startsWith("Request Review Flow failed") })
        // Every logged message is a failure and nothing is recorded as reviewed, so a later launch
        // could still ask.
        assertFalse(ReviewManagerHelper(activity).hasUserReviewed())
    }

    @Test
    fun pageUtilities() {
        val app = shadowOf(activity.application)
        page.openNotificationSettings()
        val settings = app.nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("me.valnolin.tv", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        page.openUrlInBrowser("https://example.org/film")
        assertEquals(Uri.parse("https://example.org/film"), app.nextStartedActivity.data)
        page.share("Film", "Watch this", "https://example.org/film")
        // share starts a chooser that wraps the send intent, so the shared intent is the started
        // one's EXTRA_INTENT. Its text is message, " \n ", then link.
        val shared = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Film", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Watch this \n https://example.org/film", shared.getStringExtra(Intent.EXTRA_TEXT))

        page.toastMessage("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        page.copyToClipboard("code-42")
        assertEquals("code-42", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // makeFullSensor maps to SCREEN_ORIENTATION_USER, which follows the user's rotation
        // setting.
        page.makeFullSensor()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
        page.makePortrait()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        page.disableRefresh()
        assertFalse(refresh.isEnabled)
        page.enableRefresh()
        assertTrue(refresh.isEnabled)
    }

    @Test
    fun savedTokenGoesToTheVersionCheck() {
        // The token is stored before newProcess, and the new process's version check must still
        // send it as a bearer header.
        page.setUserToken("user-token")
        var authorization: String? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 5012), 0)
        server.createContext("/tv/") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            // A length of 2 matches the two-byte "{}" body written next.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        try {
            // Points the version API at this server, and the check's request goes under /tv/.
            AppHost.newProcess("http://localhost:5012")
            AppHost.start()
            AppHost.runUntil { authorization != null }
            assertEquals("Bearer user-token", authorization)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun exportMovesTheFolderUnderItsNameOrFails() {
        val mix = File(activity.cacheDir, "mix")
        mix.mkdirs()
        // The name in info.json decides the folder the content lands in under the app's Documents
        // folder.
        File(mix, "info.json").writeText("{\"name\":\"Road Trip\"}")
        File(mix, "song.txt").writeText("la la")
        // export runs on a bridge thread like a page call. Its reply reaches the page only after
        // idle, because RecordingWebView rejects scripts sent off the main looper.
        AppHost.onBridgeThread { page.export(mix.path) }
        idle()
        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        assertEquals("la la", File(documents, "ONVO TV/Road Trip/song.txt").readText())
        // The folder is moved, not copied, so the source is gone afterwards.
        assertFalse(mix.exists())
        assertEquals("javascript:error('Done', 'Folder moved successfully!');", scripts.last())

        val unnamed = File(activity.cacheDir, "unnamed")
        unnamed.mkdirs()
        // Without info.json the export fails: the folder stays where it is and the page gets the
        // read error.
        AppHost.onBridgeThread { page.export(unnamed.path) }
        idle()
        assertTrue(unnamed.exists())
        assertEquals("javascript:error('Failed', 'Error occurred while reading info.json');", scripts.last())
    }

    @Test
    fun popupWindowsAndBackPress() {
        val root = activity.findViewById<ViewGroup>(R.id.main)
        val chrome = shadowOf(activity.webView).webChromeClient
        // Asks the chrome client for a new window the way WebView does: the transport inside the
        // message receives the WebView that was created.
        val popup = {
            val transport = activity.webView.WebViewTransport()
            chrome.onCreateWindow(activity.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
            transport.webView
        }
        // A popup may show any outside site, so it gets no bridge to the app.
        assertNull(shadowOf(popup()!!).getJavascriptInterface("Android"))
        // The popup is added next to the main content, giving two children, and back closes the
        // popup first.
        assertEquals(2, root.childCount)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, root.childCount)
        // Opening a second popup makes two children again, and closing it through the chrome
        // client brings the count back to one.
        chrome.onCloseWindow(popup()!!)
        assertEquals(1, root.childCount)

        // With no popup open, back steps back in the page history when it can. With no history,
        // back does not finish the activity.
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        shadowOf(activity.webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsThePickedFileOrNothingToThePage() {
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Each call opens a new chooser and registers a fresh callback that appends to picked.
        val chooser = { shadowOf(activity.webView).webChromeClient.onShowFileChooser(activity.webView, ValueCallback { picked += it }, params) }
        assertTrue(chooser())
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // An OK result hands one array holding the picked URI.
        assertArrayEquals(arrayOf(Uri.parse("content://media/1")), picked.single())

        chooser()
        // A cancel hands null to the page's callback, not an empty array.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked.last())
    }

    @Test
    fun pageLoadingRefreshAndNotificationPermission() {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Gives the active network no capabilities. With that network, starting to load an outside
        // page makes the app load the local page again.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val client = shadowOf(activity.webView).webViewClient
        client.onPageStarted(activity.webView, "https://example.org/", null)
        assertEquals("http://localhost:5000", shadowOf(activity.webView).lastLoadedUrl)
        client.onPageFinished(activity.webView, "http://localhost:5000")
        // A finished load of the local page tells the page it runs inside the app.
        assertEquals("javascript:isApp = true;", scripts.last())

        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is a private field, so it is read by reflection and called as if
        // the user pulled.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        // A pull reloads the WebView once and stops the spinner at once.
        assertFalse(refresh.isRefreshing)

        val permission = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        // Request code 1 carries the notification result, and the page gets the grant state as
        // 'true' or 'false'.
        activity.onRequestPermissionsResult(1, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("javascript:notificationSets('true');", scripts.last())
        activity.onRequestPermissionsResult(1, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("javascript:notificationSets('false');", scripts.last())

        // Android 12 has no notification permission to ask for: notifications are on.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to S_V2 only for this call and restored in finally, so later code sees
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            activity.checkAndRequestNotificationPermission()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals("javascript:notificationSets('true');", scripts.last())
    }
}
