/*
 * Checks how pushed messages, deep links and the two foreground services reach the app and the
 * page. Messages are built with RemoteMessage's builder or from raw bundles and handed straight to
 * a created MyFirebaseMessagingService. The posted notification's content intent then launches
 * MainActivity or is delivered to the open one. Services the app asks for are taken from the
 * application shadow's started and stopped queues and run by Robolectric, because it does not run
 * them by itself.
 */
package me.valnolin.tv

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import me.valnolin.tv.foreground_service.magic_portal.MyForegroundService
import me.valnolin.tv.notifications.MyFirebaseMessagingService
import me.valnolin.tv.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PushLinksAndServicesTest {
    /**
     * A getter, so each read asks the current application context for the manager.
     */
    private val notifications get() = AppHost.context.getSystemService(NotificationManager::class.java)

    @Before
    fun newProcess() = AppHost.newProcess()

    /**
     * Builds a message with data only. If two pairs share a key, the later pair wins.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    /** Google's service delivering a message to the app's messaging service. */
    private fun deliver(message: RemoteMessage) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

    /**
     * Acts as the local page finishing its load, which the tests need before scripts that wait for
     * a loaded page.
     */
    private fun pageLoaded(activity: MainActivity) =
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "http://localhost:5000")

    @Test
    fun notificationIsPostedAndItsTapReachesThePage() {
        deliver(message("title" to "Kick-off", "body" to "The match starts", "id" to "42", "type" to "match"))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(Constants.NOTIFICATIONS_CHANNEL_ID, posted.channelId)
        assertEquals("Kick-off", posted.extras.getString("android.title"))
        assertEquals("The match starts", posted.extras.getString("android.text"))
        // savedIntent is the intent the notification opens when tapped.
        val tap = shadowOf(posted.contentIntent).savedIntent

        val launched = AppHost.startedAndReady(tap)
        // Before the page loads, nothing is sent. After it loads, handleNotifs gets the type and
        // then the id.
        assertTrue(AppHost.scripts(launched.webView).none { it.contains("handleNotifs") })
        pageLoaded(launched)
        assertEquals("javascript:handleNotifs(\"match\",\"42\");", AppHost.scripts(launched.webView).last())
    }

    @Test
    fun tapWhileTheAppIsOpenReachesThePageAtOnce() {
        val controller = AppHost.start()
        deliver(message("title" to "Goal", "body" to "1-0", "id" to "7", "type" to "score"))
        // With the activity already open, the tap arrives as a new intent and the script goes out
        // at once, without another page load.
        controller.newIntent(shadowOf(shadowOf(notifications).allNotifications.single().contentIntent).savedIntent)
        assertEquals("javascript:handleNotifs(\"score\",\"7\");", AppHost.scripts(controller.get().webView).last())
    }

    @Test
    fun messageDataReachesTheOpenPage() {
        val activity = AppHost.start().get()
        // redirectNoti gets the data in the order title, body, id, type, imageUrl, musicImg.
        deliver(message("title" to "New song", "body" to "Listen now", "id" to "9", "type" to "music",
            "imageUrl" to "cover.png", "musicImg" to "disc.png"))
        assertEquals("javascript:redirectNoti(\"New song\",\"Listen now\",\"9\",\"music\",\"cover.png\",\"disc.png\");",
            AppHost.scripts(activity.webView).last())
    }

    @Test
    fun notificationPayloadWithoutDataIsShown() {
        // A message with a notification part and no data, built from the library's raw bundle
        // keys.
        val bundle = Bundle()
        bundle.putString("gcm.n.e", "1")
        bundle.putString("gcm.n.title", "Hello")
        bundle.putString("gcm.n.body", "From the console")
        deliver(RemoteMessage(bundle))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("Hello", posted.extras.getString("android.title"))
        assertEquals("From the console", posted.extras.getString("android.text"))

        val titleOnly = Bundle()
        titleOnly.putString("gcm.n.e", "1")
        titleOnly.putString("gcm.n.title", "Title only")
        // A title without a body still posts a notification.
        deliver(RemoteMessage(titleOnly))
        assertTrue(shadowOf(notifications).allNotifications.any { it.extras.getString("android.title") == "Title only" })
    }

    @Test
    fun deepLinkReachesThePageOnLaunchAndWhileOpen() {
        // A browsable view intent with the app's scheme. single() requires the manifest to give it
        // exactly one handler.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("me.valnolin.tv://movie/42?tab=cast"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val handler = AppHost.context.packageManager.queryIntentActivities(link, 0).single().activityInfo
        assertEquals(MainActivity::class.java.name, handler.name)

        // At launch the link waits for the page. Once it has loaded, filterUrl gets the scheme,
        // the host, the path segments as params and the query as an object.
        val controller = AppHost.start(link)
        runPage(controller.get())
        val expected = "javascript:filterUrl({\"scheme\":\"me.valnolin.tv\",\"host\":\"movie\",\"params\":[\"42\"],\"query\":{\"tab\":\"cast\"}});"
        assertEquals(expected, AppHost.scripts(controller.get().webView).last())

        // While the app is open, a new link is sent at once. A link without a query gives an empty
        // query object.
        controller.newIntent(Intent(link).setData(Uri.parse("me.valnolin.tv://show/7")))
        assertEquals("javascript:filterUrl({\"scheme\":\"me.valnolin.tv\",\"host\":\"show\",\"params\":[\"7\"],\"query\":{}});",
            AppHost.scripts(controller.get().webView).last())
    }

    private fun runPage(activity: MainActivity) {
        // Waits until the WebView has been asked to load a URL, then reports the load as finished.
        AppHost.runUntil { shadowOf(activity.webView).lastLoadedUrl != null }
        pageLoaded(activity)
    }

    /** Android starting the service the app asked for, in the foreground. */
    private fun <T : Service> startRequested(type: Class<T>) =
        generateSequence { shadowOf(AppHost.context as android.app.Application).nextStartedService }
            .first { it.component!!.className == type.name }
            .let { Robolectric.buildService(type, it).create().startCommand(0, 1) }

    /** Services the app asked Android to stop. (Robolectric also hands an explicit broadcast to the
     * other receiver of the same action, so both stop receivers run here.) */
    private fun stoppedServices() =
        generateSequence { shadowOf(AppHost.context as android.app.Application).nextStoppedService }
            .map { it.component!!.className }.toList()

    @Test
    fun magicPortalRunsInTheForegroundUntilThePageStopsIt() {
        val controller = AppHost.start()
        val page = AppHost.bridge(controller.get())
        // The page's call only asks Android to start the service, and startRequested then runs it.
        page.startForegroundMagicPortal()
        val service = startRequested(MyForegroundService::class.java)
        assertEquals("Magic Portal", shadowOf(service.get()).lastForegroundNotification.extras.getString("android.title"))
        // The foreground notification is the only one posted.
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        // The stop goes out as a broadcast, and idle lets the receivers run.
        page.stopForegroundMagicPortal()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MyForegroundService::class.java.name in stoppedServices())
        // Robolectric does not destroy a stopped service, so it is destroyed here. onDestroy then
        // removes the notification.
        service.destroy()
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        // The stop receiver opened MainActivity with the stop action. Delivering that intent to
        // the open activity makes it send stopMagicPortal to the page.
        controller.newIntent(shadowOf(AppHost.context as android.app.Application).nextStartedActivity)
        assertEquals("javascript:stopMagicPortal();", AppHost.scripts(controller.get().webView).last())

        page.startForegroundMagicPortal()
        // The notification carries one action, Stop. Sending its intent stops the service the same
        // way the page's call does.
        val stop = shadowOf(startRequested(MyForegroundService::class.java).get()).lastForegroundNotification.actions.single()
        assertEquals("Stop", stop.title)
        stop.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MyForegroundService::class.java.name in stoppedServices())
    }

    @Test
    fun downloadProgressRunsInTheForegroundUntilThePageStopsIt() {
        val page = AppHost.bridge(AppHost.start().get())
        page.startForegroundDownloadingProgress()
        val service = startRequested(DownloadService::class.java)
        // The download notification carries the ongoing flag, so the user cannot swipe it away.
        assertTrue(shadowOf(service.get()).lastForegroundNotification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)

        page.stopForegroundDownloadingProgress()
        shadowOf(Looper.getMainLooper()).idle()
        // Membership is checked instead of equality, because the magic portal's receiver also runs
        // on the shared action and may list its own service.
        assertTrue(DownloadService::class.java.name in stoppedServices())
        service.destroy()
        // onDestroy's stopForeground with the removal flag leaves no notification behind.
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }
}
