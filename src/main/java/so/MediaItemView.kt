/*
 * Shows a MediaItem by observing its LiveData under the owner given to bind: each value loads the
 * URL into the image through Glide and shows the play mark for videos only. bind first drops any
 * earlier item, unsubscribe detaches, and release clears the loaded image.
 */
package so

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import com.bumptech.glide.Glide
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.posts.PostMediaType

/**
 * One page of a post's media pager: the image (or the first frame of a GIF or video) and a play
 * mark for videos.
 */
class MediaItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewModelBinder<MediaItem> {

    override var vm: MediaItem? = null

    private val image: ImageView
    private val playMark: ImageView
    /**
     * One observer instance for the view's life, so removeObserver in unsubscribe finds the same
     * object bind registered.
     */
    private val observer = Observer<MediaItemData> { show(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_media_item, this, true)
        image = findViewById(R.id.widget_media_image)!!
        playMark = findViewById(R.id.widget_media_play)!!
    }

    private fun show(data: MediaItemData?) {
        // The value is nullable in type; a null leaves the image and play mark as they were.
        if (data == null) return
        playMark.visibility = if (data.mediaType == PostMediaType.VIDEO) VISIBLE else GONE
        Glide.with(image).load(data.mediaUrl).into(image)
    }

    override fun bind(owner: LifecycleOwner, viewModel: MediaItem) {
        unsubscribe()
        vm = viewModel
        viewModel.data.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.data?.removeObserver(observer)
        vm = null
    }

    fun release() {
        Glide.with(image).clear(image)
    }
}
