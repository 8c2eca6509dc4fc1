/*
 * Lets DiffUtil compare two hashtag lists: entries with equal text count as the same item, and
 * that item is unchanged only when both entries are equal by equals.
 */
package app.listing

import androidx.recyclerview.widget.DiffUtil
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

class HashtagDiffCallback(
    private val oldList: List<HashtagItem>,
    private val newList: List<HashtagItem>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].text == newList[newItemPosition].text

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition] == newList[newItemPosition]

    override fun getNewListSize(): Int = newList.size

    override fun getOldListSize(): Int = oldList.size

}
