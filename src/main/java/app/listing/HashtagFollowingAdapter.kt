/*
 * RecyclerView adapter for the hashtags the user follows. It keeps its own list, and each change
 * swaps the list and lets DiffUtil send row-level updates instead of a full refresh. A row tap
 * calls itemClicked. The unfollow button opens a confirmation dialog, and confirming it puts the
 * row into a loading state and calls unfollowClick. The row stays on screen until the caller
 * removes it with removeItemByText or replaces the list with updateItems.
 */
package app.listing

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogs
import app.image.ImageLoader
import app.image.ScaleType
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.view.CropImageView
import view.inflateChild

class HashtagFollowingAdapter(
        private val unfollowClick: (hashtag: HashtagItem) -> Unit,
        private val itemClicked: (hashtag: HashtagItem) -> Unit
) : RecyclerView.Adapter<HashtagFollowingAdapter.HashtagViewHolder>() {

    /**
     * Only these methods change this list, so item positions match what the RecyclerView has been
     * told.
     */
    private val items = mutableListOf<HashtagItem>()

    override fun getItemCount() = items.size

    /**
     * A copy of the old contents is taken before clearing, because the diff compares the old and
     * new lists after the shared list has already changed.
     */
    fun updateItems(data: List<HashtagItem>) {
        val oldItems = ArrayList(items)
        items.clear()
        items.addAll(data)
        val diffCallback = HashtagDiffCallback(oldItems, items)
        // The true argument turns on move detection, so reordered hashtags show as moves rather
        // than remove-and-insert pairs.
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        diffResult.dispatchUpdatesTo(this)

    }

    /**
     * Intended as the follow-up to a confirmed unfollow; if no item has this text, the method
     * returns before any diff or update.
     */
    fun removeItemByText(text: String) {
        val oldItems = ArrayList(items)
        // Only the first item with matching text is removed; any later duplicate stays in the
        // list.
        val matchingItem = items.firstOrNull() { it.text == text } ?: return
        items.remove(matchingItem)
        val diffCallback = HashtagDiffCallback(oldItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashtagViewHolder =
            HashtagViewHolder(parent.inflateChild(R.layout.item_hashtag_following_item))

    override fun onBindViewHolder(holder: HashtagViewHolder, position: Int) {
        val item = items[position]

        holder.tagView.text = item.text
        holder.countView.text = holder.countView.context.getString(R.string.number_of_posts, item.count)
        // Resets the loading state that a confirmed unfollow may have left on a recycled holder.
        holder.progressBar.visibility = View.GONE
        holder.removeIcon.visibility = View.VISIBLE

        ImageLoader.clear(holder.imageView)
        ImageLoader.loadUrlWithType(item.thumbnailUrl, holder.imageView, ScaleType.PLAIN)

        // Listeners are set again on every bind so that they capture the item now at this
        // position, not the one from the holder's previous use.
        holder.unfollowButton.setOnClickListener {
            showUnfollowDialog(holder, item)
        }

        holder.rootView.setOnClickListener {
            itemClicked(item)
        }
    }


    /**
     * The dialog changes only this holder's views; if the holder is rebound before the caller
     * removes the item, onBindViewHolder brings back the remove icon.
     */
    private fun showUnfollowDialog(holder: HashtagViewHolder, item: HashtagItem) {
        val context = holder.rootView.context
        AlertDialogs.show(
                context,
                message = context.getString(R.string.hashtag_unfollow_dialog_desc, item.text),
                positiveText = context.getString(R.string.hashtag_unfollow),
                positiveListener = { _, _ ->
                    holder.removeIcon.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                    unfollowClick(item)
                }
        )
    }


    /**
     * The views are looked up at construction, and !! throws at once if the layout lacks any of
     * these ids.
     */
    class HashtagViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val removeIcon: ImageView = rootView.findViewById(R.id.remove_icon)!!
        var progressBar: ProgressBar = rootView.findViewById(R.id.bar)!!
        var unfollowButton: RelativeLayout = rootView.findViewById(R.id.btn_unfollow)!!
        val tagView: TextView = rootView.findViewById(R.id.hashtag_follwoing_tag)!!
        val countView: TextView = rootView.findViewById(R.id.hashtag_follwoing_count)!!
        val imageView: CropImageView = rootView.findViewById(R.id.hashtag_follwoing_image)!!
    }
}
