/*
 * Models one comment: its author, text, media, mentions, hashtags and counters, plus per-comment
 * relays that emit hashtag and mention clicks. Replies nest through CommentRepliesReponse, whose
 * replies are again Comment instances.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import android.text.SpannableString
import relay.ActionRelay
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.ExternalLink
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Video
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.MediaType

/**
 * Several fields are var, so like, reply and edit state can change in place; because this is a
 * data class, equals and hashCode read every constructor property, so such a change also changes
 * those results. Without a publish date, each read of publishedAtComparable gives a new timestamp.
 */
data class Comment(
        override val id: String,
        var sticker: Sticker? = null,
        var repliesCount: Int = 0,
        val author: Friend,
        var content: String? = null,
        val publishedAt: DateTime? = null,
        var liked: Boolean = false,
        var likesCount: Int = 0,
        val images: List<ImageFromApi> = listOf(),
        val videos: List<Video> = listOf(),
        val gifs: List<ImageFromApi> = listOf(),
        var mediaType: MediaType = MediaType.TEXT,
        val aspectRatio: Float? = null,
        val mentions: List<Mention> = listOf(),
        val hashtags: List<Hashtag> = listOf(),
        val externalLinks: List<ExternalLink> = listOf(),
        val isReply: Boolean = false,
        var edited: Boolean = false,
        var replyOwnerCommentId: String? = null,
        var replies: CommentRepliesReponse? = null,
        val onHashtagClick: ActionRelay<Hashtag> = ActionRelay.create(),
        val onHashtagClickOutisde: ActionRelay<Hashtag> = ActionRelay.create(),
        val onMentionClick: ActionRelay<Mention> = ActionRelay.create(),
        var span: SpannableString? = null
) : WithEntityId {

    // Falls back to the current time when no publish date is known
    val publishedAtComparable: DateTime
        get() = publishedAt ?: DateTime()


}
