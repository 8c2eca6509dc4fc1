/*
 * Holds the media previews attached to a new post and renders them. Image files accumulate, while
 * any other kind of item replaces the whole list. Each holder receives cancelItem as its cancel
 * callback, which removes the item, notifies the recycler and then hands the item to
 * cancelListener. Live-stream previews are a fixed 76dp square. Other types are squares sized at
 * 20% of the screen width after horizontalPadding is taken off both sides.
 */
package app.wall

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dimens.dpToPx as dp
import uk.co.valroro.cvgnation.R

class ImagePreviewAdapter(val cancelListener: (PreviewItem) -> Unit) : RecyclerView.Adapter<ImagePreviewViewHolder>() {
    /**
     * Order matches adapter positions; change it only through the methods below so that
     * notifications stay in step.
     */
    val items = mutableListOf<PreviewItem>()

    /**
     * Pixels removed from each side of the screen width; set it before holders are created,
     * because sizing reads it in onCreateViewHolder.
     */
    var horizontalPadding = 0

    /**
     * Examples: [image A] plus image B becomes [A, B]; [gif] plus image becomes [image]; [image A]
     * plus video becomes [video]. An empty list plus an image also goes through replaceWith,
     * because there are no images yet.
     */
    fun addOrReplaceItem(item: PreviewItem) {
        // if only image files are added - we can list them to the recycler
        // otherwise we need to replace existing items in the list
        val addedImages = items.filterIsInstance<PreviewItem.ImageFileItem>()
        if (addedImages.any() && item is PreviewItem.ImageFileItem) {
            appendItem(item)
        } else {
            replaceWith(item)
        }
    }

    private fun appendItem(item: PreviewItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    private fun cancelItem(item: PreviewItem) {
        // The index is read before removal so that notifyItemRemoved gets the item's old position.
        val itemPosition = items.indexOf(item)
        items.remove(item)
        notifyItemRemoved(itemPosition)

        // The listener runs after the list and recycler are updated, so it sees the item already
        // removed.
        cancelListener.invoke(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceWith(item: PreviewItem) {
        items.clear()
        items.add(item)
        // A full refresh, because the list may shrink from many items to one.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ImagePreviewViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_image_preview, parent, false)
        if (viewType == LIVE_STREAM) {
            view.layoutParams.width = parent.dp(76).toInt()
            view.layoutParams.height = view.layoutParams.width
        } else {
            // Example: widthPixels 1080 and horizontalPadding 40 give (1080 - 80) * 20 / 100 = 200
            // px per side.
            view.layoutParams.width = (view.context.resources.displayMetrics.widthPixels - horizontalPadding * 2) * 20 / 100
            view.layoutParams.height = view.layoutParams.width
        }

        return ImagePreviewViewHolder(view, ::cancelItem)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only live-stream items differ; gif, image and video share PICKED_NEW_FILE and its sizing.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PreviewItem.LiveStreamItem -> LIVE_STREAM
            else -> PICKED_NEW_FILE
        }
    }

    companion object {
        const val LIVE_STREAM = 1
        const val PICKED_NEW_FILE = 2
    }
}
