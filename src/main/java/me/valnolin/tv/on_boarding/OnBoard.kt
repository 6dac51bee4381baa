/*
 * Shows a one-time onboarding pager, then hands off to MainActivity. onCreate checks a SharedPrefs
 * flag first; when the flag is set, the screen is skipped before any view is inflated. Otherwise
 * onCreate builds the ViewPager over SliderAdapter, a row of dot indicators, and the back, next
 * and start controls. setupDotIndicator creates the dot views after the dot sizes are computed,
 * and the page listener then stretches dots while the user drags and animates their final widths
 * when a page is selected. Tapping the start layout sets the flag so that later launches skip this
 * screen.
 */
package me.valnolin.tv.on_boarding

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager

import me.valnolin.tv.MainActivity
import me.valnolin.tv.R
import me.valnolin.tv.databinding.OnBoardBinding
import me.valnolin.tv.utils.Constants
import me.valnolin.tv.utils.SharedPrefs

class OnBoard : AppCompatActivity() {

    private lateinit var binding: OnBoardBinding
    private var dotsCount: Int = 0
    /**
     * Holds one view per adapter page once setupDotIndicator has run, and is empty until then; the
     * size check in onPageScrolled guards against that empty state.
     */
    private var dots: Array<View?> = arrayOfNulls(0)
    private var dotsLayout: ViewGroup? = null

    // Dot sizes and margins in pixels
    private var dotWidth = 0
    private var dotHeight = 0
    private var dotMargin = 0
    private var dotWidthSelected = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val onboarding = SharedPrefs(this, Constants.ONBOARDING_NAME)
        if (onboarding.boarding) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // The return is needed because binding is never initialized on this path.
            return
        }
        enableEdgeToEdge()

        binding = OnBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.main) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding by the system bar insets keeps content out from under the bars that
            // enableEdgeToEdge draws over.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        dotsLayout = binding.dotsLayout

        val viewPager = binding.viewPager
        viewPager.setPageTransformer(true, CustomPageTransformer())

        val sliderAdapter = SliderAdapter(this)
        viewPager.adapter = sliderAdapter
        val backButton = binding.backButton
        val nextButton = binding.nextButton
        val startAppRelativeLayout = binding.startApp

        // Initialize dot sizes and margins in pixels
        dotWidth = dpToPx(8) // 8dp
        dotHeight = dpToPx(4) // 4dp
        dotMargin = dpToPx(4) // 4dp
        dotWidthSelected = dpToPx(26)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Checking both bounds keeps position + 1 inside dots, both before the dot row
                // exists and while dragging past the last page.
                if (position < dots.size - 1 && position < dotsCount - 1) {
                    val currentDot = dots[position]
                    val nextDot = dots[position + 1]

                    // At density 2, dotWidthSelected is 52px and dotWidth is 16px. At offset 0.5
                    // both dots are 34px. onPageSelected's animation sets the final widths.
                    val currentWidth = dotWidthSelected - ((dotWidthSelected - dotWidth) * positionOffset)
                    val nextWidth = dotWidth + ((dotWidthSelected - dotWidth) * positionOffset)

                    val currentParams = currentDot?.layoutParams
                    val nextParams = nextDot?.layoutParams

                    currentParams?.width = currentWidth.toInt()
                    nextParams?.width = nextWidth.toInt()

                    currentDot?.layoutParams = currentParams
                    nextDot?.layoutParams = nextParams
                }
            }

            override fun onPageSelected(position: Int) {
                // Update dot appearance
                for (i in 0 until dotsCount) {
                    dots[i]?.setBackgroundResource(R.drawable.default_tab)
                    animateDotWidth(dots[i]!!, dotWidth)
                }
                dots[position]?.setBackgroundResource(R.drawable.selected_tab)
                animateDotWidth(dots[position]!!, dotWidthSelected)

                // Update button position
                if (position == 0) {
                    backButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(200).start()
                } else {
                    backButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
                }

                // Index 4 is the last of SliderAdapter's five slides. There the next button slides
                // 150dp to the right and the start layout rises into view. On every other page
                // both return to their resting offsets, with the start layout held 100dp down.
                if (position == 4) {
                    nextButton.animate().translationX(dpToPx(150).toFloat()).setDuration(200).start()
                    startAppRelativeLayout.animate().translationY(0f).setDuration(200).start()
                } else {
                    nextButton.animate().translationX(0f).setDuration(200).start()
                    startAppRelativeLayout.animate().translationY(dpToPx(100).toFloat()).setDuration(200).start()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Not used
            }
        })

        nextButton.setOnClickListener {
            // ViewPager clamps the index to the adapter's range, so next on the last page and back
            // on the first page do nothing.
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
        backButton.setOnClickListener {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }

        startAppRelativeLayout.setOnClickListener {
            // Because this flag is set, the check at the top of onCreate sends later launches
            // straight to MainActivity.
            onboarding.boarding = true
            startActivity(Intent(this, MainActivity::class.java))
        }

        setupDotIndicator(sliderAdapter)
    }

    fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Rounds to the nearest pixel; for example, 26dp at density 2.625 gives 68.25, which is
        // stored as 68.
        return Math.round(dp * density)
    }

    private fun setupDotIndicator(sliderAdapter: SliderAdapter) {
        dotsCount = sliderAdapter.count
        dots = arrayOfNulls(dotsCount)

        for (i in 0 until dotsCount) {
            dots[i] = View(this)
            dots[i]?.setBackgroundResource(R.drawable.default_tab)

            val params = LinearLayout.LayoutParams(
                dotWidth,
                dotHeight
            )
            params.setMargins(dotMargin, 0, dotMargin, 0)
            dots[i]?.layoutParams = params

            dotsLayout!!.addView(dots[i])

        }
        // onPageSelected does not fire for the initial page, so the first dot is marked selected
        // here. This step needs at least one page, because dots[0]!! throws otherwise.
        dots[0]?.setBackgroundResource(R.drawable.selected_tab)
        animateDotWidth(dots[0]!!, dotWidthSelected)
    }

    private fun animateDotWidth(dot: View, targetWidth: Int) {
        val params = dot.layoutParams
        // Starts from the dot's current width, including a width left part-way by onPageScrolled,
        // so the animation continues from where the drag stopped.
        val currentWidth = params.width

        val widthAnimator = ValueAnimator.ofInt(currentWidth, targetWidth)
        widthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            params.width = value
            // Reassigning layoutParams requests a new layout, which is what makes each frame's
            // width show on screen.
            dot.layoutParams = params
        }
        widthAnimator.duration = 300 // Animation duration in milliseconds
        widthAnimator.start()
    }

    class CustomPageTransformer : ViewPager.PageTransformer {
        /**
         * ViewPager calls this for each attached page on every scroll frame, with position 0 for
         * the centered page and ±1 for a page one step away; here it only sets a duration on the
         * page's view animator and starts it.
         */
        override fun transformPage(page: View, position: Float) {
            page.animate()
                .setDuration(TRANSITION_DURATION.toLong()).start()

        }

        companion object {
            private const val TRANSITION_DURATION = 500 // Animation duration in milliseconds
        }
    }
}
