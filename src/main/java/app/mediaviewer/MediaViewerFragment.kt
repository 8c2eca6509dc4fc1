/*
 * Shows a list of MediaItem objects in a ViewPager2, one page each. The adapter gives each page
 * either a video holder or an image holder, chosen by isVideo. onViewCreated reads the list and
 * start index that createArguments put in the arguments, submits the list, and jumps to the start
 * page once the list is applied. After rotation it also restores the saved video time on the first
 * layout. A page-change callback pauses the pages on either side and resumes the selected one. All
 * holders register cleanup in the adapter's shared CompositeDisposable, which is cleared when
 * onDestroyView removes the adapter.
 */
package app.mediaviewer

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import actionbar.ActionBarSettings
import actionbar.updateChrome
import app.feed.immersive.VideoViewHolder
import app.image.withFailureListener
import app.image.withSuccessListener
import app.ui.viewpager.getRecyclerView
import app.ui.window.enableImmersiveModeForFragment
import app.ui.window.keepScreenOn
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.domain.video.MediaItem
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows full screen media: videos and images.
 */
abstract class MediaViewerFragment : Fragment(R.layout.section_media_viewer) {

    /**
     * Must be assigned before onViewCreated, which builds the adapter from it; reading it unset
     * throws.
     */
    lateinit var videoRepository: VideoRepository

    /**
     * Set in onViewCreated; onSaveInstanceState and onDestroyView read it, so they must only run
     * while the view exists.
     */
    private lateinit var viewPager: ViewPager2
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * Asks the pager's inner RecyclerView for the holder bound at this position. The result is
     * null for an image page, a page that is not bound, or an index outside the list such as -1
     * next to page 0, so callers use ?.
     */
    private fun getPageHolder(position: Int): VideoViewHolder? {
        val videoHolder = viewPager.getRecyclerView().findViewHolderForAdapterPosition(position) as? VideoViewHolder
        return videoHolder
    }

    /**
     * One CompositeDisposable is shared by every holder this adapter creates.
     */
    class MediaPagerAdapter(val videoRepository: VideoRepository) :
        ListAdapter<MediaItem, RecyclerView.ViewHolder>(MediaItem.DiffCallback) {
        private val compositeDisposable = CompositeDisposable()

        /**
         * clear disposes every registered Disposable but leaves the composite usable; for image
         * holders this cancels their Glide requests.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            compositeDisposable.clear()
        }

        /**
         * Type 0 means video and 1 means image; these values must match the two whens in
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            val mediaItem = getItem(position)
            return when {
                mediaItem.isVideo -> 0
                else -> 1
            }
        }

        /**
         * The two holder checks are independent; an image item whose image is null binds nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ImageViewHolder) {
                (getItem(position).image)?.let { imageFromApi ->
                    holder.bindImage(imageFromApi)
                }
            }
            // VideoViewHolder logic.
            if (holder is VideoViewHolder) {
                holder.bind(getItem(position).id)
            }
        }

        /**
         * On construction the holder adds a Disposable to the shared composite that clears its
         * pending Glide request, so clearing the adapter stops loads in all holders.
         */
        class ImageViewHolder(view: View, compositeDisposable: CompositeDisposable) :
            RecyclerView.ViewHolder(view) {

            val imageView: ImageView = view.findViewById(R.id.image)!!
            private val progressView: View = view.findViewById(R.id.image_loading_progressbar)!!

            /**
             * Current Glide target, kept so the next bind or a dispose can clear the earlier
             * request.
             */
            private var target: ViewTarget<ImageView, Drawable>? = null

            init {
                compositeDisposable.add(object : Disposable {
                    // Flag set by dispose so that isDisposed reports true afterwards.
                    private val disposed = AtomicReference(false)
                    override fun dispose() {
                        target?.request?.clear()
                        target = null
                        disposed.set(true)
                    }

                    override fun isDisposed(): Boolean {
                        return disposed.get()
                    }
                })
            }

            fun bindImage(imageFromApi: ImageFromApi) {
                // Uses baseUrl from bestByHeight(); when that is null or blank the image is
                // cleared and no load starts.
                val imageUrl = imageFromApi.bestByHeight()?.baseUrl
                if (null == imageUrl || imageUrl.isBlank()) {
                    imageView.setImageDrawable(null)
                } else {
                    // The spinner stays visible until either the failure or the success listener
                    // hides it.
                    progressView.visibility = View.VISIBLE
                    // Cancels the earlier load first, so a recycled holder cannot show a late
                    // result for an old item.
                    target?.request?.clear()
                    target = Glide.with(imageView.context).load(imageUrl)
                        .fitCenter()
                        .withFailureListener { _, _, _, _ ->
                            progressView.visibility = View.GONE
                        }
                        .withSuccessListener { _, _, _, _, _ ->
                            progressView.visibility = View.GONE
                        }
                        .into(imageView)
                }
            }
        }

        /**
         * Inflates the layout for the view type and builds the matching holder; an unknown type
         * throws in both whens.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                when (viewType) {
                    0 -> R.layout.item_wall_immersive_media3_player
                    1 -> R.layout.activity_single_image_viewer
                    else -> throw UnsupportedOperationException("There is no view of type $viewType")
                },
                parent,
                false
            )
            return when (viewType) {
                // The trailing block sets resizeMode to RESIZE_MODE_FIXED_WIDTH.
                0 -> VideoViewHolder(view, compositeDisposable, videoRepository) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                }
                1 -> ImageViewHolder(view, compositeDisposable)
                else -> throw UnsupportedOperationException("There is no view of type $viewType")
            }
        }
    }

    companion object {
        /**
         * The list is copied into an ArrayList so it can go into the Bundle; "items" and
         * "position" are the keys onViewCreated reads.
         */
        fun createArguments(items: List<MediaItem>, position: Int) = bundleOf(
            "items" to ArrayList(items),
            "position" to position
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepScreenOn()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the sensor choose the orientation while the viewer is open; onDestroyView goes back
        // to portrait.
        lockLandscape()

        enableImmersiveModeForFragment()

        // Hides the toolbar, using the title-style settings as a base.
        updateChrome(ActionBarSettings.createSettingsTitle(view.context).apply { toolBarEnabled = false }, false)

        // Missing items fall back to an empty list, so the pager shows no pages.
        val items = requireArguments().getParcelableArrayList<MediaItem>("items") ?: emptyList()

        // getInt with a default never returns null, so the "position" argument is used only when
        // there is no saved state. For example, a rotation on page 2 restores 2 whatever the
        // argument says.
        val startingPosition = savedInstanceState?.getInt("CURRENT_ITEM", 0) 
                ?: requireArguments().getInt("position")

        val adapter = MediaPagerAdapter(videoRepository)

        viewPager = view.findViewById<ViewPager2>(R.id.pager)!!.also {
            it.adapter = adapter
        }

        // Runs in the commit callback because before the list is applied the adapter has no items
        // to move to.
        adapter.submitList(items) {
            restorePosition(restoredState = savedInstanceState, position = startingPosition)
        }

        // For example, selecting page 3 pauses pages 2 and 4 and resumes page 3; pages further
        // away are not touched.
        onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                getPageHolder(position - 1)?.pause()
                getPageHolder(position)?.resumeAt()
                getPageHolder(position + 1)?.pause()
            }
        }.also {
            viewPager.registerOnPageChangeCallback(it)
        }

        // The close button is optional; pressing it goes through the activity's back dispatcher.
        view.findViewById<View?>(R.id.overlay_close_button)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    // Lets the sensor decide the orientation while the media is shown.
    private fun lockLandscape() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockPortrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Saves the page index and, when the current page is a bound video holder, its playback time
     * in milliseconds.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("CURRENT_ITEM", viewPager.currentItem).let {
            getPageHolder(viewPager.currentItem)?.getCurrentPositionMs()?.let { currentPositionMs ->
                outState.putLong("SAVED_POSITION", currentPositionMs)
            }
        }
    }

    private fun restorePlaybackPosition(restoredState: Bundle, position: Int) {
        // To restore the video position after rotation, save the position, then restore it after rotation.
        val savedPositionMs = restoredState.getLong("SAVED_POSITION", -1L)
        // -1 means no time was saved, for example for an image page, so only the page is restored.
        if (savedPositionMs < 0L) return

        // Waits for the next layout, when the holder for this position exists; the listener
        // removes itself so it runs only once.
        viewPager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                getPageHolder(position)?.let { holder -> holder.resumeAt(savedPositionMs) }
            }
        })
    }

    private fun restorePosition(restoredState: Bundle?, position: Int) {
        // To restore position after saveInstanceState, i.e. rotation.
        viewPager.setCurrentItem(position, false)
        if (null != restoredState) restorePlaybackPosition(restoredState, position)
    }

    override fun onDestroyView() {
        lockPortrait()
        // The callback is removed first; nulling the adapter then detaches it, which clears the
        // shared disposables.
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
        viewPager.adapter = null
        super.onDestroyView()
    }

    class RetainedViewerFragment : BaseMediaViewFragment()
}
