/*
 * Pager adapter that shows a list of image URLs in zoomable TouchImageViews. setImages replaces
 * the list and recomputes the shared height, and each page inflated in instantiateItem is bound
 * through bindImage. In preview mode images load at screen width and the computed height, while
 * full-size mode loads them transformed and shows the premium overlay. Pages report clicks by
 * position to listener and touch movement to imageListener; destroyItem detaches the touch
 * callback and clears the image before removing the page.
 */
package app.imageview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.image.ImageLoader
import com.ortiz.touchview.OnTouchImageViewListener
import com.ortiz.touchview.TouchImageView
import uk.co.valroro.cvgnation.R
import kotlin.math.roundToInt

class ImageViewPagerAdapter(
        private val context: Context,
        private var imageListener: ImageReadyListener?
) : PagerAdapter() {
    private val items = mutableListOf<ImageViewAdapterData>()

    var fullSize = false

    var listener: ItemClickListener? = null
    var screenWidth: Int = 0
    var imageHeight: Int = 0

    fun bindImage(image: TouchImageView, position: Int, premiumOverlayContent: TextView) {
        val item = items[position]
        if (!fullSize) {
            ImageLoader.loadSized(item.url, image, screenWidth, imageHeight)
            // INVISIBLE rather than GONE keeps the overlay's space in the layout while hiding it.
            premiumOverlayContent.visibility = View.INVISIBLE
        } else {
            ImageLoader.loadTransformed(item.url, image)
            premiumOverlayContent.visibility = View.VISIBLE
        }
    }

    fun updateImageHeight() {
        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        // Keep the tallest height any image needs at full screen width
        for (item in items) {
            // Example: a 1080 px wide screen and aspect 1f give 1080, the only aspect setImages
            // ever uses; an aspect of 2f would give 540.
            val height = (screenWidth / item.aspect).roundToInt()
            // The height carried over from earlier calls is never lowered, so it only rises to the
            // tallest page seen.
            imageHeight = imageHeight.coerceAtLeast(height)
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated layout itself as the page key, so identity
        // comparison is enough.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = LayoutInflater.from(container.context).inflate(R.layout.activity_view_image_adapter, container, false)

        layout.findViewById<View>(R.id.fragment_post_wrap)!!.setOnClickListener {
            // The position is captured when the page is created, and the current listener is read
            // at click time.
            listener?.onItemClick(position)
        }
        layout.findViewById<View>(R.id.play_image)!!.visibility = View.GONE
        val premiumOverlayContent = layout.findViewById<TextView>(R.id.premium_content)!!

        val image = layout.findViewById<View>(R.id.content_image)!! as TouchImageView

        imageListener?.let { image.setOnTouchImageViewListener(ImageReadyCallback(it, image)) }
        // Set to GONE first; bindImage then switches it to INVISIBLE or VISIBLE depending on
        // fullSize.
        premiumOverlayContent.visibility = View.GONE
        bindImage(image, position, premiumOverlayContent)

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val layout = obj as View
        val image = layout.findViewById<TouchImageView>(R.id.content_image)!!
        // Replacing the callback stops a destroyed page from still reporting moves to
        // imageListener.
        image.setOnTouchImageViewListener(NoOpImageListener())
        ImageLoader.clear(image)
        container.removeView(layout)
    }

    fun setImages(fullSize: Boolean, images: List<String>) {
        this.items.clear()
        this.fullSize = fullSize
        for (url in images) {
            // Every image gets aspect 1f, so all preview pages share a height equal to the screen
            // width.
            this.items.add(ImageViewAdapterData(1f, url))
        }

        updateImageHeight()
    }

    private class ImageReadyCallback(private val listener: ImageReadyListener, val view: TouchImageView) : OnTouchImageViewListener {
        override fun onMove() {
            // Fires on every move event, so the listener may be told about the same view many
            // times.
            listener.onImageReady(view)
        }
    }

    private class NoOpImageListener() : OnTouchImageViewListener {
        override fun onMove() {}
    }
}
