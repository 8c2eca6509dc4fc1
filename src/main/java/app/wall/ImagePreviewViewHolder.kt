/*
 * Shows one PreviewItem in the view_image_preview layout by setting the visibility of the image,
 * gif, play-button and live-stream views for the item's type, then loading its media. The last
 * bound item is kept in selectedItem, so the cancel button reports whatever the holder currently
 * shows, even after recycling. Views are looked up lazily with requireViewById, which throws if an
 * id is missing. The init block touches cancelButton, so that lookup happens at construction.
 */
package app.wall

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import com.bumptech.glide.Glide
import uk.co.valroro.cvgnation.R

class ImagePreviewViewHolder(
    val root: View,
    onCancel: (PreviewItem) -> Unit
) : RecyclerView.ViewHolder(root) {
    private val imageView: ImageView by lazy { root.requireViewById<ImageView>(R.id.newPostImageView) }
    private val gifView: ImageView by lazy { root.requireViewById<ImageView>(R.id.gif_image) }
    private val cancelButton: ImageView by lazy { root.requireViewById<ImageView>(R.id.cancel_image) }
    private val liveStreamView: CardView by lazy { root.requireViewById<CardView>(R.id.liveStreamView) }
    private val btnPlay: RelativeLayout by lazy { root.requireViewById<RelativeLayout>(R.id.btn_play) }
    /**
     * Null until the first bind; a cancel click before then does nothing.
     */
    private var selectedItem: PreviewItem? = null

    init {
        // Set once per holder; selectedItem is read at click time, so rebinding needs no new
        // listener.
        cancelButton.setOnClickListener { selectedItem?.let(onCancel) }
    }

    fun bind(item: PreviewItem) {
        selectedItem = item

        // Covers all four PreviewItem subtypes; a new subtype needs a branch here to be drawn.
        when (item) {
            is PreviewItem.GifItem -> showGif(item)
            is PreviewItem.VideoFileItem -> showVideo(item)
            is PreviewItem.ImageFileItem -> showImage(item)
            is PreviewItem.LiveStreamItem -> showLiveStream()
        }
    }

    /**
     * Uses the card view alone; the gif and image views are hidden.
     */
    private fun showLiveStream() {
        gifView.visibility = View.GONE
        imageView.visibility = View.GONE
        liveStreamView.visibility = View.VISIBLE
    }

    /**
     * Shows the file in the shared image view with the play overlay on top.
     */
    private fun showVideo(item: PreviewItem.VideoFileItem) {
        gifView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        btnPlay.visibility = View.VISIBLE
        liveStreamView.visibility = View.GONE
        liveStreamView.visibility = View.GONE

        loadImage(item.fileUri)
    }

    private fun showImage(item: PreviewItem.ImageFileItem) {
        // Each show method sets visibility explicitly, because a recycled holder may still have
        // another type's views showing.
        gifView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        btnPlay.visibility = View.GONE
        liveStreamView.visibility = View.GONE

        loadImage(item.fileUri)
    }

    private fun loadImage(uri: Uri) {
        // Glide is bound to the image view's context and loads the local file Uri directly.
        Glide.with(imageView.context).load(uri).into(imageView)
    }

    /**
     * GIFs load from their url into a separate view through ImageLoader rather than Glide.
     */
    private fun showGif(item: PreviewItem.GifItem) {
        gifView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        btnPlay.visibility = View.GONE
        liveStreamView.visibility = View.GONE

        ImageLoader.loadUrl(gifView, item.url)
    }
}
