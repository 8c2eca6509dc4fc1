/*
 * Post is one feed post: its counters, author and content, its attached images, videos and gifs,
 * and relays for hashtag and mention clicks. Counters, the liked flag and a few other fields are
 * vars, so they can change in place, while the media lists stay fixed. Getters and checks at the
 * end read only the first item of each media list.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

import android.text.SpannableString
import relay.ActionRelay
import org.joda.time.DateTime
import collections.ListDefaults
import uk.co.valroro.disciple.core.kernel.model.entity.ActionButton
import uk.co.valroro.disciple.core.kernel.model.entity.ExternalLink
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Video
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.MediaType

/**
 * As a data class, equality, hashCode and copy cover every constructor property, not only id, so
 * two posts with the same id but different likesCount are not equal. Comparison also recurses into
 * highlightedComment, which is itself a Post.
 */
data class Post(
    override val id: String,
    var likesCount: Int = 0,
    var commentsCount: Int = 0,
    var shareLinksCount: Int = 0,
    val subscriberOnly: Boolean = false,
    var liked: Boolean = false,
    val sponsored: Boolean = false,
    val exclusive: Boolean = false,
    val publicUrl: String? = null,
    val wall: String? = null,
    val edited: Boolean = false,
    var group: Group? = null,
    val actionButton: ActionButton? = null,
    var highlightedComment: Post? = null,
    val imageLink: ImageLink? = null,
    var poll: Poll? = null,
    val author: Friend? = null,
    var content: String? = null,
    var span: SpannableString? = null,
    var publishedAt: DateTime? = null,
    val images: List<ImageFromApi> = ListDefaults.empty(),
    val videos: List<Video> = ListDefaults.empty(),
    val gifs: List<ImageFromApi> = ListDefaults.empty(),
    val mediaType: MediaType = MediaType.TEXT,
    val aspectRatio: Float? = null,
    val mentions: List<Mention> = ListDefaults.empty(),
    val hashtags: List<Hashtag> = ListDefaults.empty(),
    val externalLinks: List<ExternalLink> = ListDefaults.empty(),
    val onHashtagClick: ActionRelay<Hashtag> = ActionRelay.create(),
    val onHashtagClickOutisde: ActionRelay<Hashtag> = ActionRelay.create(),
    val onMentionClick: ActionRelay<Mention> = ActionRelay.create(),
    var notificationsBlocked: Boolean = false,
    val commentable: Boolean = true,
    val likeable: Boolean = true,
    var shareable: Boolean = true,
    val commentingEnabled: Boolean = true
) : WithEntityId {

    // Takes the first image only. With three images this returns images[0], and with an empty list
    // it returns null rather than throwing.
    val image: ImageFromApi?
        get() = if (images.isEmpty()) null else images[0]
    // Same rule as image: the first video, or null when videos is empty.
    val video: Video?
        get() = if (videos.isEmpty()) null else videos[0]

    // Needs both a button and a non-null url, so a button whose url is null counts as absent.
    fun hasActionButton(): Boolean = actionButton?.url != null

    fun hasGif() = gifs.isNotEmpty()

    fun hasImage() = images.isNotEmpty()

    // Checks only that a video is attached, not whether it has finished processing, which
    // isLoading covers.
    fun hasVideo() = videos.isNotEmpty()

    // True while the first attached media item has no processed versions yet
    fun isLoading() =
        (images.isNotEmpty() && images[0].versions.versions.isEmpty()) ||
            (videos.isNotEmpty() && videos[0].versions.lowQuality == null) ||
            (gifs.isNotEmpty() && gifs[0].versions.versions.isEmpty())
}
