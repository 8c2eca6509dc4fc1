/*
 * Models comments-screen rows as a closed set: the wall post, its comments, and loaders for
 * earlier comments, later comments and more replies. Loader ids are fixed strings, while post and
 * comment rows reuse the wrapped item's id.
 */
package uk.co.valroro.disciple.core.repository.comments

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.posts.WallPost

sealed class CommentsScreenElement(override val id: String) : WithEntityId {

    /**
     * Sorted ascending by timestamp, the post (0) comes before the previous loader (1), then
     * comments by publish time, then rows keeping this maximum.
     */
    open val timestamp: Long = Long.MAX_VALUE

    data class LoadPreviousElements(val elementsCount: Int) : CommentsScreenElement("PREV_LOADER") {
        override val timestamp = 1L
    }

    data class LoadNextElements(val elementsCount: Int) : CommentsScreenElement("NEXT_LOADER")

    data class LoadNextReplies(
        val elementsCount: Int,
        val nextPage: String,
        val commentId: String
    ) : CommentsScreenElement("NEXT_REPLIES_LOADER")

    data class PostElement(val post: WallPost) : CommentsScreenElement(post.id) {
        override var timestamp: Long = 0
            private set

        /**
         * Writes into the post's metadata, so 5 minus 2 leaves 3, and nothing stops the count
         * going below zero.
         */
        fun decrementCommentsCount(amount: Int) {
            post.metadata.comments_count = commentsCount - amount
        }

        val commentsCount: Int get() = post.metadata.comments_count
    }

    data class CommentElement(
        val comment: CommentV2,
        var prevPage: String? = null,
        var prevPageCount: Int = 0,
        var allRepliesLoaded: Boolean = false,
        var nextPageRepliesCount: Int = 0
    ) : CommentsScreenElement(comment.id) {
        override val timestamp: Long get() = comment.publishedAtComparable.millis
    }

}
