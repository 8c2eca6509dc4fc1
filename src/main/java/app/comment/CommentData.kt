/*
 * Holds the display state of one comment as an immutable data class, and changes it through a
 * nested mutable Builder. toBuilder copies every property into a Builder, whose setters change the
 * like and replies state in place. build then returns a new CommentData, leaving the original
 * untouched. Identity comes from the id required by WithEntityId.
 */
package app.comment

import app.image.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.Badge

/**
 * As a data class, equals, hashCode and copy cover all nineteen constructor properties. Two
 * instances with the same id but different like state are therefore unequal.
 */
data class CommentData(override val id: String,
                       val replyToId: String?,
                       val depth: Int,
                       val placeHolderId: ImageLoader.AvatarPlaceholder,
                       val avatar: String?,
                       val verified: Boolean,
                       val authorId: Long,
                       val author: String,
                       val description: String,
                       val dateText: String,
                       val likeCount: Int,
                       val liked: Boolean,
                       val likeProgressVisible: Boolean,
                       val viewRepliesState: RepliesMode,
                       val prevPageCount: Int,
                       val likeable: Boolean,
                       val commentable: Boolean,
                       val badgesEnabled: Boolean,
                       val badges: List<Badge>) : WithEntityId {
    /**
     * Passes every property by name. A new constructor property without a default must be added
     * here, to Builder and to build, or the code will not compile.
     */
    fun toBuilder(): Builder {
        return Builder(id = id,
                replyToId = replyToId,
                depth = depth,
                placeHolderId = placeHolderId,
                avatar = avatar,
                verified = verified,
                authorId = authorId,
                author = author,
                description = description,
                dateText = dateText,
                likeCount = likeCount,
                liked = liked,
                likeProgressVisible = likeProgressVisible,
                viewRepliesState = viewRepliesState,
                prevPageCount = prevPageCount,
                likeable = likeable,
                commentable = commentable,
                badgesEnabled = badgesEnabled,
                badges = badges)
    }

    companion object {
        /**
         * badgesEnabled and badges are val, so they keep the values given at construction. Only
         * the var properties can change before build.
         */
        class Builder(var id: String,
                      var replyToId: String?,
                      var depth: Int,
                      var placeHolderId: ImageLoader.AvatarPlaceholder,
                      var avatar: String?,
                      var verified: Boolean,
                      var authorId: Long,
                      var author: String,
                      var description: String,
                      var dateText: String,
                      var likeCount: Int,
                      var liked: Boolean,
                      var likeProgressVisible: Boolean,
                      var viewRepliesState: RepliesMode,
                      var prevPageCount: Int,
                      var likeable: Boolean,
                      var commentable: Boolean,
                      val badgesEnabled: Boolean,
                      val badges: List<Badge>) {

            /**
             * Creates a new CommentData from the builder's current values. The builder stays
             * usable, so repeated calls give equal but separate instances.
             */
            fun build(): CommentData {
                return CommentData(id = id,
                        replyToId = replyToId,
                        depth = depth,
                        placeHolderId = placeHolderId,
                        avatar = avatar,
                        verified = verified,
                        authorId = authorId,
                        author = author,
                        description = description,
                        dateText = dateText,
                        likeCount = likeCount,
                        liked = liked,
                        likeProgressVisible = likeProgressVisible,
                        viewRepliesState = viewRepliesState,
                        prevPageCount = prevPageCount,
                        likeable = likeable,
                        commentable = commentable,
                        badgesEnabled = badgesEnabled,
                        badges = badges)
            }

            /**
             * Sets the three like properties together and returns this for chaining. For example,
             * toBuilder().setLikeState(5, true, false).build() gives a copy with likeCount 5,
             * liked true and the progress hidden, with every other property unchanged. Values are
             * stored as given, with no range check on the count.
             */
            fun setLikeState(likeCount: Int, liked: Boolean, likeProgressVisible: Boolean): Builder {
                this.likeCount = likeCount
                this.liked = liked
                this.likeProgressVisible = likeProgressVisible
                return this
            }

            /**
             * Replaces only the replies mode and returns the same builder, so it can be chained
             * with setLikeState before build.
             */
            fun setViewRepliesState(commentRepliesState: RepliesMode): Builder {
                this.viewRepliesState = commentRepliesState
                return this
            }
        }
    }
}
