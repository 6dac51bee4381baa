/*
 * Supplies the five onboarding slides to a ViewPager from three parallel arrays indexed by page
 * position. instantiateItem inflates one slide layout, fills in the image, title and description
 * for that position, and adds the layout to the container. The view itself is returned as the page
 * key, and isViewFromObject and destroyItem both rely on that.
 */
package me.valnolin.tv.on_boarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import me.valnolin.tv.R

class SliderAdapter(val context: Context) : PagerAdapter() {

    private val images = intArrayOf(
        R.drawable.image_0,
        R.drawable.image_1,
        R.drawable.image_2,
        R.drawable.image_3,
        R.drawable.image_4
    )

    private val titles = arrayOf(
        "Discover, Suggest, Win Hearts",
        "Unleash Your Musical Spirit",
        "Unleash Your Cinematic Voice!",
        "Draw Your Imagination",
        "Your Social Universe, One Link Away"
    )

    private val descriptions = arrayOf(
        "Discover and share a world of music, movies, and drawings. Dive into new content, engage with a creative community, and unleash your artistry.",
        "Let the music speak where words fall short, Share the rhythm of your soul and Discover new beats and share your favorite tunes without revealing your identity. ONVO lets you connect through the universal language of music.",
        "Recommend, critique, and discuss your favorite movies to friends and Make movie nights legendary, whether you're a shadow behind the scenes or the star on screen.",
        "Unleash your creativity and Transform your thoughts into visual wonders. illustrate your way into the hearts of those you share your magic of art with",
        "Gather all your social media profiles in one place, effortlessly. Share your unique link and let your friends explore your digital universe without boundaries."
    )

    /**
     * The count comes from titles alone, so images and descriptions need at least as many entries,
     * or instantiateItem will index past their ends.
     */
    override fun getCount(): Int = titles.size

    /**
     * Because instantiateItem returns the page view itself as the key, each view matches only its
     * own key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot set to false and then calling addView means the adapter
        // attaches each page itself, exactly once.
        val layout = inflater.inflate(R.layout.slide, container, false) as ViewGroup

        val imageView = layout.findViewById<ImageView>(R.id.background_image)
        val titleView = layout.findViewById<TextView>(R.id.title)
        val descriptionView = layout.findViewById<TextView>(R.id.description)

        imageView.setImageResource(images[position])
        titleView.text = titles[position]
        descriptionView.text = descriptions[position]

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the view that instantiateItem returned for this position, since ViewPager passes
        // that same object back as obj.
        container.removeView(obj as View)
    }
}
