/*
 * Runs a service that puts itself in the foreground as soon as it is created and shows an ongoing
 * notification with a Stop action. The action's PendingIntent sends a broadcast with
 * ACTION_STOP_SERVICE to StopServiceReceiver. Apart from that, the service holds no state and only
 * logs. onCreate must create the channel before it builds and posts the notification, because the
 * builder is keyed by CHANNEL_ID.
 */
package me.valnolin.tv.foreground_service.magic_portal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import me.valnolin.tv.R

class MyForegroundService : Service() {

    companion object {
        const val ACTION_STOP_SERVICE = "me.valnolin.tv.foreground_service.STOP_FOREGROUND_SERVICE"
        const val CHANNEL_ID = "MagicPortalForegroundServiceChannel"
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        val stopForegroundServiceIntent =
            Intent(this, StopServiceReceiver::class.java)
        stopForegroundServiceIntent.action = ACTION_STOP_SERVICE
        // Request code 0 with FLAG_UPDATE_CURRENT makes each onCreate reuse the same PendingIntent
        // and overwrite its extras, and FLAG_IMMUTABLE stops the receiving side from altering the
        // intent.
        val stopPendingIntent = PendingIntent.getBroadcast(
            this, 0, stopForegroundServiceIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Magic Portal")
            .setContentText("There is a running magic portal")
            .setSmallIcon(R.drawable.noti_icon)
            .setOngoing(true)
            .addAction(R.drawable.ic_close, "Stop", stopPendingIntent)
            .build()
        startForeground(1, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("MyForegroundService", "Service started")
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then runs again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MyForegroundService", "Service destroyed")
        // Passing true removes the ongoing notification along with the foreground state.
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Magic Portal Foreground Service Channel",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(serviceChannel)
    }
}
