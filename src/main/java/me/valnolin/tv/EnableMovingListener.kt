/*
 * Claims each touch-down by returning true, so the GestureDetector goes on to report later
 * gestures.
 */
package me.valnolin.tv

import android.view.GestureDetector
import android.view.MotionEvent

class EnableMovingListener : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }
}
