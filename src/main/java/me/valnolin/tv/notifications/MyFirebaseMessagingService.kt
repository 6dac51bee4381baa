/*
 * Turns each incoming Firebase Cloud Messaging message into a notification that reopens
 * MainActivity, and forwards the same fields to a process-wide listener. onMessageReceived takes
 * title and body from the data payload first, then from the notification payload, then from fixed
 * defaults. sendNotification posts one notification per message, and its PendingIntent carries the
 * id and type as extras. setOnDataReceivedListener writes the shared companion field, so only the
 * most recently set listener gets callbacks; while it is null, no callback is made.
 */
package me.valnolin.tv.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import me.valnolin.tv.MainActivity
import me.valnolin.tv.R
import me.valnolin.tv.utils.Constants

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val channelId = Constants.NOTIFICATIONS_CHANNEL_ID

    companion object {
        // One listener for the process: MainActivity registers on its own instances, not on the
        // one Android runs.
        private var onDataReceivedListener: OnDataReceivedListener? = null
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Kotlin's toString on a null map value gives the text "null", so a missing id or type key
        // reaches the extras and the listener as that string, not as null.
        val match_id = remoteMessage.data["id"].toString()
        val match_type = remoteMessage.data["type"].toString()
        val title: String
        val body: String

        // If the data map has any entries at all, the data payload wins, even when it lacks title
        // or body; those then become the text "null".
        if (remoteMessage.data.isNotEmpty()) {
            // Data payload received
            title = remoteMessage.data["title"].toString()
            body = remoteMessage.data["body"].toString()

        }  else if (remoteMessage.notification != null) {
            // Notification payload received
            title = remoteMessage.notification!!.title.orEmpty()
            body = remoteMessage.notification!!.body.orEmpty()

        } else {
            // Default notification content
            title = "ONVO"
            body = "ONVO notification system"
        }

        sendNotification(title, body, match_id, match_type)
        onDataReceivedListener?.onDataReceived(title, body, match_id, match_type,
            remoteMessage.data["imageUrl"].toString(), remoteMessage.data["musicImg"].toString())
    }

    /**
     * Takes the low 32 bits of the millisecond clock, so the value can be negative. Messages
     * posted in different milliseconds usually get distinct ids and so do not replace one another.
     */
    private fun getNotificationId(): Int {
        return System.currentTimeMillis().toInt()
    }

    private fun sendNotification(title: String, messageBody: String, match_id: String, match_type: String) {
        val notificationId = getNotificationId()
        val mainIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP finishes any activities above an existing MainActivity, so the tap lands on
        // that instance.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainIntent.putExtra("id", match_id)
        mainIntent.putExtra("type", match_type)
        mainIntent.putExtra("fromNotification",true)
        // Android 12 (S) and later require a mutability flag on every PendingIntent, and
        // FLAG_ONE_SHOT lets the intent fire only once.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
        // Request code per notification so each one keeps its own extras
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, mainIntent, pendingIntentFlags)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.drawable.noti_icon)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(this, R.color.noti))
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo notification channel is now mandatory
        val channelName = "Channel human readable title"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel = NotificationChannel(channelId, channelName, importance)
        // Creating a channel that already exists keeps its user-set importance, so this call only
        // has an effect the first time.
        notificationManager.createNotificationChannel(notificationChannel)
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    fun setOnDataReceivedListener(listener: OnDataReceivedListener?) {
        onDataReceivedListener = listener
    }
}
