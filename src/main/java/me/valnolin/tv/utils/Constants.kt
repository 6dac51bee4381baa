/*
 * String keys and identifiers; SharedPrefs reads and writes the two preference keys.
 */
package me.valnolin.tv.utils

object Constants {
    const val BOARDING_COMPLETED = "Completed-Boarding"
    const val STORAGE_GRANTED = "storage_permission_granted"
    const val ONBOARDING_NAME = "OnBoarding"
    const val NOTIFICATIONS_CHANNEL_ID = "onvo_tv_notifications_android"
}
