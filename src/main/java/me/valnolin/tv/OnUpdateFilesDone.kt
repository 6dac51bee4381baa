/*
 * Hides the splash screen, stops its typing animation, then calls updateProcess.
 */
package me.valnolin.tv

import android.view.View

fun onUpdateFilesDone(activity: MainActivity) {
    activity.splashScreen.visibility = View.GONE
    activity.stopTypingAnimation()
    activity.updateProcess()
}
