/*
 * On the stop action, stops MyForegroundService and reopens MainActivity with the same action so
 * the activity can pass the stop on to the page.
 */
package me.valnolin.tv.foreground_service.magic_portal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import me.valnolin.tv.MainActivity

/**
 * Stops the magic portal service and hands the stop action to MainActivity, which tells the page.
 */
class StopServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == MyForegroundService.ACTION_STOP_SERVICE) {
            context.stopService(Intent(context, MyForegroundService::class.java))
            val activityIntent = Intent(context, MainActivity::class.java)
            activityIntent.action = MyForegroundService.ACTION_STOP_SERVICE
            // NEW_TASK lets a receiver's context start an activity, and SINGLE_TOP hands the
            // intent to a MainActivity already on top instead of stacking a new one.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(activityIntent)
        }
    }
}
