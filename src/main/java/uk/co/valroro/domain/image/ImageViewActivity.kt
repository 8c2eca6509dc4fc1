/*
 * Full-screen image viewer with two modes picked from the extras: a swipeable pager over URL
 * strings with previous and next arrows, or a single image from ImageVersions2 loaded into
 * gifImage. Callers build extras with buildArgs or buildVersionArgs. onCreate finishes at once
 * when there are none; otherwise it reads them, sets a black status bar and immersive mode, binds
 * views and chooses the mode. currentPosition, kept up to date by the page listener, drives arrow
 * visibility, and onImageReady hides the close button and arrows while the image is zoomed.
 */
package uk.co.valroro.domain.image

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ortiz.touchview.TouchImageView
import app.image.ImageLoader
import app.imageview.ImageReadyListener
import app.imageview.ImageViewActivityBase
import app.imageview.ImageViewPagerAdapter
import app.ui.window.enableImmersiveModeForActivity
import app.ui.window.setStatusBarColor
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.theme.widget.image.DAppCompatImageView

class ImageViewActivity : ImageViewActivityBase(), ImageReadyListener {

    /**
     * Read from the "url" extra; in version mode it may be absent and stay null.
     */
    private var urls: ArrayList<String>? = null
    private var imageVersions: ImageVersions2? = null
    /**
     * Starting page for the pager, read from "index" with a default of 0.
     */
    private var initialIndex = 0
    private var adapter: ImageViewPagerAdapter? = null

    /**
     * Changed only by onPageSelected; updateArrowVisibility reads it to decide which arrows show.
     */
    private var currentPosition = 0
    private var loadingProgressBar: RelativeLayout? = null

    private lateinit var leftArrow: View
    private lateinit var rightArrow: View
    private lateinit var imagePager: ViewPager
    private lateinit var gifImage: ImageView
    private lateinit var imageListContainer: View
    private lateinit var closeButton: DAppCompatImageView

    companion object {
        /**
         * Keys "url" and "index" match what onCreate reads.
         */
        fun buildArgs(url: ArrayList<String>, index: Int, showClose: Boolean?): Bundle {
            val extras = Bundle()
            extras.putStringArrayList("url", url)
            extras.putInt("index", index)
            extras.putBoolean("SHOW_CLOSE_BUTTON", showClose!!)
            return extras
        }

        fun buildVersionArgs(versions: ImageVersions2?): Bundle {
            val extras = Bundle()
            // onCreate picks gif mode whenever this key exists, even when versions is null.
            extras.putParcelable("imageVersions2", versions)
            return extras
        }
    }

    fun onCloseClick(view: View) {
        // Goes through the back dispatcher so closing follows the same path as the system back
        // key.
        onBackPressedDispatcher.onBackPressed()
    }

    fun onPreviousClick(view: View) {
        // Clamped at 0: on the first page a tap leaves the pager where it is.
        imagePager.currentItem = (imagePager.currentItem - 1).coerceAtLeast(0)
    }

    fun onNextClick(adapter: ImageViewPagerAdapter, view: View) {
        // Clamped to the last page: with 3 images, a tap on page 2 keeps the pager on page 2.
        imagePager.currentItem = (imagePager.currentItem + 1).coerceAtMost(adapter.count - 1)
    }

    fun showImageList() {
        imageListContainer.visibility = View.VISIBLE
        loadingProgressBar?.visibility = View.INVISIBLE
        // Images are set before currentItem so the pager has pages to move to.
        adapter?.setImages(false, urls!!)
        imagePager.currentItem = initialIndex
        updateArrowVisibility()
        adapter?.notifyDataSetChanged()
    }

    fun hideArrows() {
        leftArrow.visibility = View.INVISIBLE
        rightArrow.visibility = View.INVISIBLE
    }

    /**
     * Left shows above the first page and right below the last one: with 3 URLs, position 0 shows
     * only right, 1 shows both and 2 shows only left.
     */
    private fun updateArrowVisibility() {
        var value = View.INVISIBLE
        leftArrow.visibility = if (currentPosition > 0) View.VISIBLE else value
        if (currentPosition < urls!!.size - 1) value = View.VISIBLE
        rightArrow.visibility = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // Nothing to show without extras, so the activity closes before any layout is set.
        if (extras == null) {
            Timber.d("ImageViewActivity extras empty finishing")
            finish()
            return
        }
        extras.also {
            if (Build.VERSION.SDK_INT >= 33) {
                imageVersions = it.getParcelable("imageVersions2", ImageVersions2::class.java)
            } else {
                imageVersions = @Suppress("DEPRECATION") it.getParcelable("imageVersions2")
            }
            urls = it.getStringArrayList("url")
            initialIndex = it.getInt("index", 0)
        }
        Timber.d("ImageViewActivity extras not empty. urls=$urls index=$initialIndex versions2=$imageVersions")
        setStatusBarColor(
            ContextCompat.getColor(
                this,
                R.color.fixed_color_black
            )
        )
        enableImmersiveModeForActivity()
        setContentView(R.layout.activity_image_viewer)
        val pagerAdapter = ImageViewPagerAdapter(this, this)
        adapter = pagerAdapter
        // The close button is made visible from the start in both modes.
        closeButton = findViewById<DAppCompatImageView>(R.id.close_button)!!.also {
            it.visibility = View.VISIBLE
            it.setOnClickListener(::onCloseClick)
        }

        gifImage = findViewById(R.id.gif_image)!!
        imagePager = findViewById(R.id.image_pager)!!
        imageListContainer = findViewById(R.id.image_pager_container_wrap)!!
        loadingProgressBar = findViewById(R.id.image_loading_progressbar)!!
        leftArrow = findViewById(R.id.content_image_container_left_arrow)!!
        rightArrow = findViewById(R.id.content_image_container_right_arrow)!!
        // Arrows stay hidden until showImageList runs the visibility check.
        leftArrow.visibility = View.GONE
        rightArrow.visibility = View.GONE
        imagePager.adapter = pagerAdapter
        imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps currentPosition in step with swipes and arrow taps so the arrows match the
                // page.
                currentPosition = position
                updateArrowVisibility()
            }
        })
        leftArrow.setOnClickListener(::onPreviousClick)
        rightArrow.setOnClickListener { onNextClick(pagerAdapter, it) }
        // The mode depends on the key being present, not on its value being non-null.
        if (extras.containsKey("imageVersions2")) {
            imageListContainer.visibility = View.GONE
            showGifImage()
        } else {
            gifImage.visibility = View.GONE
            showImageList()
        }
    }

    override fun onImageReady(move: TouchImageView) {
        // Below a zoom of 1.02 the close button and arrows return; at that zoom or above, both
        // hide so they do not cover the image.
        if (move.currentZoom < 1.02f) {
            closeButton.visibility = View.VISIBLE
            updateArrowVisibility()
        } else {
            closeButton.visibility = View.GONE
            hideArrows()
        }
    }

    fun showGifImage() {
        loadingProgressBar?.visibility = View.INVISIBLE
        // Only the first image's baseUrl is used; if any step is null, nothing loads but the
        // progress bar is still hidden.
        val fullUrl = imageVersions?.images?.firstOrNull()?.baseUrl
        if (fullUrl != null) {
            ImageLoader.loadUrl(gifImage, fullUrl)
        }
    }
}
