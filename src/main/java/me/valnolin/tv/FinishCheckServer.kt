/*
 * Loads the local server page in the web view, then after a 2000 delay hides the splash screen and
 * runs the startup prompts.
 */
package me.valnolin.tv

import android.view.View

fun finishCheckServer(activity: MainActivity) {
    activity.textLoading = "Finishing"
    activity.webView.loadUrl("http://localhost:5000")
    activity.setTimeout(2000) {
        activity.checkAndRequestNotificationPermission()
        activity.retrieveToken()
        activity.splashScreen.visibility = View.GONE
        activity.stopTypingAnimation()
        activity.promptForReview()
    }
}
