/*
 * Converts comment data between the network DTOs and the repository model in both directions.
 * Incoming data enters through convertComment, which hands each nested part (author, videos, GIFs,
 * hashtags, mentions, sticker, links) to a private helper. A helper returning null drops only that
 * item from its list; a missing comment id or a missing or id-less author discards the whole
 * comment. Reports are copied field for field, and outgoing create requests have their image,
 * video and external link URLs passed through encodeUrl. The object keeps no state, so its methods
 * can be called in any order.
 */
package uk.co.valroro.disciple.core.repository.comments.converters

import android.net.Uri

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.ExternalLink
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.entity.Video
import uk.co.valroro.disciple.core.kernel.model.entity.VideoVersion
import uk.co.valroro.disciple.core.kernel.model.entity.VideoVersions
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.MediaType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentRequest
import uk.co.valroro.disciple.core.repository.comments.model.Sticker
import uk.co.valroro.disciple.core.service.comments.dto.CommentAuthorDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentExternalLinkDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentHashtagDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentMentionDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentVideoDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentVideoVersionDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentVideoVersionsDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentWallGifDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentDto
import uk.co.valroro.disciple.core.service.comments.dto.StickerDto

object CommentsConverter {

    /**
     * Yields null only when the id is absent. A missing relationship is looked up under the name
     * "no_relation", so the lookup always receives a string. Missing flags default to false and a
     * missing display name to an empty string.
     */
    private fun convertAuthor(dto: CommentAuthorDto): Friend? {
        val relationship = Relationship.getByName(dto.relationship ?: "no_relation")
        val id = dto.id ?: return null
        return Friend(
                id = id,
                displayName = dto.displayName.orEmpty(),
                relationship = relationship,
                acceptsFriendsRequests = dto.acceptsFriendsRequests ?: false,
                verified = dto.verified ?: false,
                avatar = dto.avatar?.let { CommonConverter.convertImage(it) }
        )
    }

    /**
     * Never returns null. canonicalUrl is passed through as is, while each OpenGraph field becomes
     * an empty string when either ogMetadata or that field is null.
     */
    private fun convertExternalLink(dto: CommentExternalLinkDto): ExternalLink {
        return ExternalLink(
                canonicalUrl = dto.canonicalUrl,
                url = dto.ogMetadata?.url.orEmpty(),
                type = dto.ogMetadata?.type.orEmpty(),
                imageUrl = dto.ogMetadata?.imageUrl.orEmpty(),
                title = dto.ogMetadata?.title.orEmpty(),
                siteName = dto.ogMetadata?.siteName.orEmpty(),
                description = dto.ogMetadata?.description.orEmpty()
        )
    }

    /**
     * Only the webp rendition is used. A GIF with no webp gives null, and convertComment removes
     * it from the gifs list.
     */
    private fun convertGifDto(dto: CommentWallGifDto): ImageFromApi? {
        return dto.webp?.let {
            CommonConverter.convertImage(it)
        }
    }

    /**
     * A hashtag with no text is dropped. Null entries in the indices are removed rather than kept
     * as placeholders, so [3, null, 10] becomes intArrayOf(3, 10).
     */
    private fun convertHashtag(dto: CommentHashtagDto): Hashtag? {
        return dto.text?.let { hashtag ->
            Hashtag(
                    text = hashtag,
                    indices = dto.indices.orEmpty().filterNotNull().toIntArray()
            )
        }
    }

    /**
     * Works like convertHashtag but is keyed on userId: a mention without a user id is dropped,
     * and null indices are filtered out.
     */
    private fun convertMention(dto: CommentMentionDto): Mention? {
        return dto.userId?.let { userId ->
            Mention(
                    userId = userId,
                    indices = dto.indices.orEmpty().filterNotNull().toIntArray()
            )
        }
    }

    /**
     * Requires an id. The png and webp images are converted independently, so a sticker can carry
     * either one, both or neither.
     */
    private fun convertSticker(dto: StickerDto): Sticker? {
        return dto.id?.let { stickerId ->
            Sticker(
                    id = stickerId,
                    png = dto.png?.let { CommonConverter.convertImage(it) },
                    webp = dto.webp?.let { CommonConverter.convertImage(it) }
            )
        }
    }

    /**
     * Returns null when the id or versions are missing, or when any of the three quality levels is
     * missing.
     */
    private fun convertVideo(dto: CommentVideoDto): Video? {
        return dto.id?.let { id ->
            dto.versions?.let {
                // This return and the one below are non-local returns out of the inline let
                // blocks, so they exit convertVideo itself.
                val versions = convertVideoVersions(it) ?: return null
                return Video(
                        id = id.toLong(),
                        versions = versions,
                        thumbnail = dto.thumbnailUrl
                )

            }
        }
    }

    /**
     * A missing width or height becomes 0. The URLs are copied as they are.
     */
    private fun convertVideoVersion(dto: CommentVideoVersionDto) =
            VideoVersion(
                    url = dto.baseUrl,
                    thumbnailUrl = dto.thumbnailUrl,
                    width = dto.width ?: 0,
                    height = dto.height ?: 0
            )

    /**
     * All three qualities are required. The first missing one ends the function with null through
     * its elvis return.
     */
    private fun convertVideoVersions(dto: CommentVideoVersionsDto): VideoVersions? {
        val low = convertVideoVersion(dto.lowQuality ?: return null)
        val medium = convertVideoVersion(dto.mediumQuality ?: return null)
        val high = convertVideoVersion(dto.highQuality ?: return null)
        return VideoVersions(low, medium, high)
    }

    /**
     * Every outgoing media and link URL passes through Uri.parse and back to a string
     * before it is sent.
     */
    private fun encodeUrl(url: String): String = Uri.parse(url).toString()

    /**
     * Lists are cleaned in two stages: null DTO entries are filtered out before conversion, and
     * helpers that can return null are filtered again afterwards. externalLinks skips the second
     * pass because convertExternalLink never returns null. Missing counts default to 0 and missing
     * flags to false.
     */
    fun convertComment(entry: CommentDto): Comment? {
        val id = entry.id ?: return null
        val author = convertAuthor(entry.author ?: return null) ?: return null
        return Comment(
                id = id,
                content = entry.content,
                publishedAt = entry.publishedAt,
                images = entry.images.orEmpty().asSequence().filterNotNull().map { CommonConverter.convertImage(it) }.toList(),
                videos = entry.videos.orEmpty().asSequence().filterNotNull().map { convertVideo(it) }.filterNotNull().toList(),
                gifs = entry.gifs.orEmpty().asSequence().filterNotNull().map {
                    // A GIF without a webp image becomes null here and is removed by the following
                    // filterNotNull.
                    convertGifDto(it)
                }.filterNotNull().toList(),
                author = author,
                liked = entry.liked ?: false,
                likesCount = entry.likesCount ?: 0,
                repliesCount = entry.repliesCount ?: 0,
                hashtags = entry.hashtags.orEmpty().asSequence().filterNotNull().map { convertHashtag(it) }.filterNotNull().toList(),
                mentions = entry.mentions.orEmpty().asSequence().filterNotNull().map { convertMention(it) }.filterNotNull().toList(),
                mediaType = entry.mediaType?.let { MediaType.getByName(it) } ?: MediaType.AUDIO,
                externalLinks = entry.externalLinks.orEmpty().filterNotNull().map { convertExternalLink(it) },
                edited = entry.edited ?: false,
                sticker = entry.sticker?.let { convertSticker(it) },
                aspectRatio = entry.aspectRatio
        )
    }

    /**
     * Copies every field unchanged, with no defaults or null handling.
     */
    fun convertCommentReport(entry: ReportCommentDto): Report {
        return Report(
                id = entry.id,
                authorId = entry.authorId,
                reportableType = entry.reportableType,
                reportableId = entry.reportableId,
                reason = entry.reason
        )
    }


    /**
     * Only the image, video and external link URLs go through encodeUrl. GIF ids, the provider,
     * mentions and the remaining fields are copied as they are, and a null externalLinkUrl stays
     * null.
     */
    fun convertCreateCommentRequestDto(entry: CreateCommentRequest): CreateCommentRequestDto =
            CreateCommentRequestDto(
                    content = entry.content,
                    subscriberOnly = entry.subscriberOnly,
                    images = entry.images.map { encodeUrl(it) },
                    videos = entry.videos.map { encodeUrl(it) },
                    gif_ids = entry.gif_ids,
                    gif_provider = entry.gif_provider,
                    mediaType = entry.mediaType,
                    stickerId = entry.stickerId,
                    mentions = entry.mentions,
                    externalLinkUrl = entry.externalLinkUrl?.let { encodeUrl(it) }
            )
}
