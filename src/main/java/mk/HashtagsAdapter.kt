/*
 * submitList diffs the new list against the current one on a background thread using
 * HashtagDiffCallback. HashtagViewHolder then fills each row, inflated from item_mention_hashtag,
 * and wires its click to onHashtagClick.
 */
package mk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem

/**
 * The hashtags offered for a #tag: the tag and how many posts carry it; a click on a row passes
 * its hashtag.
 */
class HashtagsAdapter(private val onHashtagClick: (HashtagSearchItem) -> Unit) :
    ListAdapter<HashtagSearchItem, HashtagsAdapter.HashtagViewHolder>(HashtagDiffCallback) {

    object HashtagDiffCallback : DiffUtil.ItemCallback<HashtagSearchItem>() {
        /**
         * Rows are matched by tag text, so a tag whose count changes is updated in place rather
         * than removed and added again.
         */
        override fun areItemsTheSame(oldItem: HashtagSearchItem, newItem: HashtagSearchItem) = oldItem.text == newItem.text

        override fun areContentsTheSame(oldItem: HashtagSearchItem, newItem: HashtagSearchItem) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HashtagViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mention_hashtag, parent, false))

    override fun onBindViewHolder(holder: HashtagViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The holder is inner so that it can reach onHashtagClick.
     */
    inner class HashtagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.mention_hashtag_text)!!
        private val countView: TextView = itemView.findViewById(R.id.mention_hashtag_count)!!

        fun bind(hashtag: HashtagSearchItem) {
            textView.text = hashtag.text
            // count.toInt() picks the plural form, while the full count fills the placeholder; in
            // English, for example, a count of 1 selects the singular text.
            countView.text = itemView.resources.getQuantityString(
                R.plurals.mention_hashtag_posts, hashtag.count.toInt(), hashtag.count)
            itemView.setOnClickListener { onHashtagClick(hashtag) }
        }
    }
}
