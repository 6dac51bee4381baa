/*
 * Drives the onboarding activity. The test checks its five pages and five dots, steps forward
 * twice and back once with the buttons, then checks that the start button opens MainActivity. A
 * second, fresh OnBoard must then finish at once and open MainActivity itself, so the start choice
 * has to be kept outside the first activity instance.
 */
package me.valnolin.tv.on_boarding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import me.valnolin.tv.MainActivity
import me.valnolin.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardTest {
    @Test
    fun slidesMoveAndStartOpensMainActivityAndIsRemembered() {
        val onBoard = Robolectric.buildActivity(OnBoard::class.java).setup().get()
        val pager = onBoard.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(5, onBoard.findViewById<ViewGroup>(R.id.dots_layout).childCount)

        onBoard.findViewById<View>(R.id.next_button).performClick()
        onBoard.findViewById<View>(R.id.next_button).performClick()
        // Page changes are run on the main looper, so the test idles before reading currentItem.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        onBoard.findViewById<View>(R.id.back_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)

        onBoard.findViewById<View>(R.id.start_app).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(onBoard).nextStartedActivity.component!!.className)

        // A new instance shares no fields with the first one; only stored state can make it skip
        // the slides.
        val secondLaunch = Robolectric.buildActivity(OnBoard::class.java).setup().get()
        assertTrue(secondLaunch.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(secondLaunch).nextStartedActivity.component!!.className)
    }
}
