/*
 * Broadcast receiver that stops DownloadService when it gets MyForegroundService's stop action and
 * ignores every other action.
 */
package me.valnolin.tv.foreground_service.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import me.valnolin.tv.DownloadService
import me.valnolin.tv.foreground_service.magic_portal.MyForegroundService

/**
 * Stops DownloadService when the page's stop action arrives.
 */
class StopDownloadingService : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == MyForegroundService.ACTION_STOP_SERVICE) {
            context.stopService(Intent(context, DownloadService::class.java))
        }
    }
}
