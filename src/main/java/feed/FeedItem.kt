/*
 * A sealed set of feed list rows, each wrapping one view model that getWidget returns. The row id
 * is taken from the wrapped view model's id, except for the header, which uses the fixed id
 * "Header", so two header rows would share an id.
 */
package feed

import app.comment.CommentVM
import app.comment.LoadMoreCommentsVM
import app.comment.LoadMoreRepliesVM
import app.comment.LoadMoreViewModel
import widgetlist.WidgetListItem as ListItem
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import wall.WallWidgetVM

sealed class FeedItem(private val itemId: String) : ListItem, WithEntityId {

    class HeaderItem(private val wallWidget: WallWidgetVM): FeedItem(itemId = "Header") {
        override fun getWidget(): WithEntityId = wallWidget
    }

    class PreviousCommentsItem(val previousCommentsWidgetVM: LoadMoreViewModel) : FeedItem(itemId = previousCommentsWidgetVM.id) {
        override fun getWidget() = previousCommentsWidgetVM
    }

    class NextCommentsItem(val nextCommentsWidgetVM: LoadMoreCommentsVM) : FeedItem(itemId = nextCommentsWidgetVM.id) {
        override fun getWidget() = nextCommentsWidgetVM
    }

    class CommentItem(val commentData: CommentVM): FeedItem(itemId = commentData.id) {
        override fun getWidget() = commentData
    }

    class NextRepliesItem(private val nextRepliesWidgetVM: LoadMoreRepliesVM) : FeedItem(itemId = nextRepliesWidgetVM.id) {
        override fun getWidget() = nextRepliesWidgetVM
    }

    /**
     * The id is fixed once by each subclass's constructor argument and never changes afterward.
     */
    override val id get() = itemId
}
