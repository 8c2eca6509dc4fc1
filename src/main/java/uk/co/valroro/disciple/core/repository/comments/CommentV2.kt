/*
 * Holds one displayed comment: its author, metadata, a text paragraph, optional media, links and
 * sticker, and badges that stay reassignable because that field is var.
 */
package uk.co.valroro.disciple.core.repository.comments

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.repository.posts.PostExternalLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostParagraph

data class CommentV2(
    override val id: String,
    val replyToId: String?,
    val commentAuthor: CommentAuthor,
    val commentMetadata: CommentMetadata,
    val paragraph: PostParagraph,
    val media: List<PostMedia> = emptyList(),
    val links: List<PostExternalLink> = emptyList(),
    val stickerData: StickerData?,
    var badges: List<Badge> = emptyList(),
) : WithEntityId {
    /**
     * A null published_at yields the current time, recomputed on every read, so an unpublished
     * comment orders as the latest.
     */
    val publishedAtComparable: DateTime
        get() = commentMetadata.published_at ?: DateTime()
}
