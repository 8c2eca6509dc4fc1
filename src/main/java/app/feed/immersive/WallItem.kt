/*
 * Base type for the immersive list's items. The diff callback treats two items as the same row
 * when their class and stable id match, and as unchanged when they are equal.
 */
package app.feed.immersive

import androidx.recyclerview.widget.DiffUtil

abstract class WallItem(private val stableId: String) {
    abstract val postId: String

    open fun getStableId(): String = stableId

    object ItemDiffCallback : DiffUtil.ItemCallback<WallItem>() {
        override fun areContentsTheSame(oldItem: WallItem, newItem: WallItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: WallItem, newItem: WallItem): Boolean {
            return oldItem::class == newItem::class && oldItem.getStableId() == newItem.getStableId()
        }
    }
}
