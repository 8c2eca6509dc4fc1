/*
 * Feeds a list of comment-thread feed items (a header, "previous comments" and "next comments"
 * loaders, reply loaders and comments) into a recycler list, choosing one widget per item kind. A
 * diff comparator decides which rows stand for the same item and when a row needs rebinding, so
 * updates redraw only rows that changed. getItemViewType maps each item kind to an integer
 * constant, and createItemViewHolder maps that constant back to a widget, so the two methods must
 * use the same constants.
 */
package uk.co.valroro.domain.post.adapter

import android.view.ViewGroup
import feed.FeedItem
import feed.FeedItem.CommentItem
import feed.FeedItem.HeaderItem
import feed.FeedItem.NextCommentsItem
import feed.FeedItem.NextRepliesItem
import feed.FeedItem.PreviousCommentsItem
import feed.ViewWidgetWrapper
import app.comment.LoadMoreCommentsView
import app.comment.LoadMoreRepliesView
import app.comment.CommentWidget as LoadMoreView
import app.comment.LoadMoreCommentsView2 as LoadPreviousCommentsView
import recycler.ListModel as CardStyler
import recycler.ItemDiffComparator as DiffComparator
import recycler.ListViewHolder as WidgetViewHolder
import uk.co.valroro.widgets.list.BasicEndlessVMWrapList
import wall.WallWidget

class CommentEndlessList : BasicEndlessVMWrapList<CardStyler, FeedItem>(
    object : DiffComparator<FeedItem> {
        /**
         * Loader rows count as unchanged only while their loading values match, so a loading
         * change makes the row rebind.
         */
        private fun samePreviousComments(
            a: PreviousCommentsItem,
            b: PreviousCommentsItem
        ): Boolean =
            a.previousCommentsWidgetVM.loading.value == b.previousCommentsWidgetVM.loading.value

        private fun sameNextComments(
            a: NextCommentsItem,
            b: NextCommentsItem
        ): Boolean =
            a.nextCommentsWidgetVM.isLoading == b.nextCommentsWidgetVM.isLoading

        /**
         * The id and exact class are checked first, so the casts of newItem below cannot fail. For
         * example, two PreviousCommentsItem with the same id but different loading values give
         * false and the row is redrawn. Header and reply-loader rows never need rebinding once id
         * and class match.
         */
        override fun areContentsTheSame(
            oldPosition: Int,
            oldItem: FeedItem,
            newPosition: Int,
            newItem: FeedItem
        ): Boolean =
            oldItem.id == newItem.id &&
                oldItem::class.java == newItem::class.java &&
                when (oldItem) {
                    is HeaderItem -> true
                    is PreviousCommentsItem ->
                        samePreviousComments(oldItem, newItem as PreviousCommentsItem)
                    is NextCommentsItem ->
                        sameNextComments(oldItem, newItem as NextCommentsItem)
                    is CommentItem ->
                        oldItem == newItem as CommentItem
                    is NextRepliesItem ->
                        true
                }

        /**
         * Decides whether two rows are the same entity, which lets the list animate moves and
         * updates instead of replacing rows.
         */
        override fun areItemsTheSame(
            oldPosition: Int,
            oldItem: FeedItem,
            newPosition: Int,
            newItem: FeedItem
        ): Boolean =
            when {
                // Only one header is expected, so any two headers are treated as the same row.
                oldItem is HeaderItem && newItem is HeaderItem -> true
                // Comments are matched by id alone, so an edited comment is treated as the same
                // row and passed to areContentsTheSame.
                oldItem is CommentItem && newItem is CommentItem -> oldItem.id == newItem.id
                else -> newItem == oldItem
            }
    }
) {

    // View type constants; getItemViewType and createItemViewHolder must agree on these values.
    companion object {
        private const val HEADER = 1
        private const val PREV_COMMENT = 2
        private const val NEXT_COMMENT = 3
        private const val NEXT_REPLY = 4
        private const val COMMENT = 5
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        return when (viewType) {
            // The header reuses the wall widget with paragraph styling applied.
            HEADER -> WidgetViewHolder(WallWidget(parent.context).apply { setParagraphStyle() })
            PREV_COMMENT -> WidgetViewHolder(LoadPreviousCommentsView(parent.context))
            NEXT_COMMENT -> WidgetViewHolder(LoadMoreCommentsView(parent.context))
            NEXT_REPLY -> WidgetViewHolder(LoadMoreRepliesView(parent.context))
            COMMENT -> WidgetViewHolder(LoadMoreView(parent.context))
            else -> WidgetViewHolder(LoadMoreView(parent.context))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every item kind gets its own view type, so the fallback branch in createItemViewHolder
        // is reached only for values not listed here.
        return when (items[position]) {
            is HeaderItem -> HEADER
            is PreviousCommentsItem -> PREV_COMMENT
            is NextCommentsItem -> NEXT_COMMENT
            is NextRepliesItem -> NEXT_REPLY
            is CommentItem -> COMMENT
        }
    }
}
