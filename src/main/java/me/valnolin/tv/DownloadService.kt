/*
 * Runs as a foreground service so the process keeps running while a download goes on. onCreate
 * creates a low-importance channel and puts the service in the foreground with an ongoing
 * notification, and onDestroy removes that notification. The service cannot be bound, so it is
 * only started and stopped.
 */
package me.valnolin.tv

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

/**
 * Foreground service that keeps the app alive while the page downloads; its ongoing notification
 * goes with it when StopDownloadingService stops it.
 */
class DownloadService : Service() {

    companion object {
        /**
         * The channel and the notification builder must use this same id so the notification posts
         * under the low-importance channel.
         */
        const val CHANNEL_ID = "DownloadForegroundServiceChannel"
    }

    override fun onCreate() {
        super.onCreate()
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Download Foreground Service Channel",
            NotificationManager.IMPORTANCE_LOW
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(serviceChannel)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Downloading")
            .setContentText("A download is in progress")
            .setSmallIcon(R.drawable.noti_icon)
            .setOngoing(true)
            .build()
        startForeground(2, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The removal flag takes the notification away with the service, so stopping the service
        // also clears the notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
