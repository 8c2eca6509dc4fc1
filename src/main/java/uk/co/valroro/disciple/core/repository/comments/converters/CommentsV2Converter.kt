/*
 * Turns comment API DTOs into repository CommentV2 models, using the injected selectImage function
 * to choose which image version to use for avatars, media and stickers. Both
 * convertCommentsResponse overloads send each comment through convertComment and keep the page
 * cursor. convertComment collects the avatar, hashtags, mentions, external links, media and
 * sticker from the private helpers. Null lists and null entries are dropped, and most items that
 * lack an id or text are skipped instead of failing.
 */
package uk.co.valroro.disciple.core.repository.comments.converters

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.comments.CommentAuthor
import uk.co.valroro.disciple.core.repository.comments.CommentMetadata
import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.repository.comments.StickerData
import uk.co.valroro.disciple.core.repository.posts.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.repository.posts.PostExternalLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostMediaType
import uk.co.valroro.disciple.core.repository.posts.PostParagraph
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentExternalLinkDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentHashtagDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentMentionDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.StickerDto

/**
 * selectImage gets the available versions and a preferred width and may return null; callers then
 * use an empty or null URL.
 */
class CommentsV2Converter(
    private val selectImage: (versions: ImageVersions2, preferedWidth: Float) -> ImageVersion2?
) {
    /**
     * Media keeps a fixed order: images first, then gifs, then videos. An image stays in the list
     * even when no version is selected, with an empty url and null size. Gifs without a webp image
     * or id are dropped, and so are videos without an id.
     */
    private fun convertCommentMedia(dto: CommentDto): List<PostMedia> {
        val media = mutableListOf<PostMedia>()

        // Images and gifs are requested at a preferred width of 700
        val images = (dto.images ?: emptyList()).filterNotNull().map {
            val imageFromApi = CommonConverter.convertImage(it)
            val imageVersion = selectImage(imageFromApi.versions, 700f)
            PostMedia(
                id = imageFromApi.id,
                type = PostMediaType.IMAGE,
                url = imageVersion?.baseUrl ?: "",
                width = imageVersion?.width,
                height = imageVersion?.height
            )
        }
        media.addAll(images)

        val gifs = (dto.gifs ?: emptyList()).filterNotNull().map {
            // Only the webp rendition of a gif is used. A gif without one becomes null here and is
            // removed by the filterNotNull below.
            val imageFromApi = it.webp?.let { webp -> CommonConverter.convertImage(webp) }
            val imageVersion = imageFromApi?.let { selectImage(imageFromApi.versions, 700f) }
            imageFromApi?.id?.let { id ->
                PostMedia(
                    id = id,
                    type = PostMediaType.GIF,
                    url = imageVersion?.baseUrl ?: "",
                    width = imageVersion?.width,
                    height = imageVersion?.height
                )
            }
        }.filterNotNull()
        media.addAll(gifs)

        // Videos take the thumbnail URL and thumbnail dimensions directly and do not go through
        // selectImage.
        val videos = (dto.videos ?: emptyList()).filterNotNull().mapNotNull {
            it.id?.let { id ->
                PostMedia(
                    id = id,
                    type = PostMediaType.VIDEO,
                    url = it.thumbnailUrl ?: "",
                    width = it.thumbnailDimensions?.width,
                    height = it.thumbnailDimensions?.height
                )
            }
        }
        media.addAll(videos)

        return media
    }

    /**
     * Uses png versions before webp and asks for width 300. The result is null unless both a
     * sticker id and a selected URL exist, so a null dto gives null.
     */
    private fun convertSticker(dto: StickerDto?): StickerData? {
        val imageVersions = dto?.png ?: dto?.webp
        val imageFromApi = imageVersions?.let { CommonConverter.convertImage(it) }
        val imageUrl = imageFromApi?.let { selectImage(it.versions, 300f)?.baseUrl }
        val stickerId = dto?.id

        return if (imageUrl != null && stickerId != null) {
            StickerData(
                id = stickerId,
                url = imageUrl
            )
        } else {
            null
        }
    }

    private fun mapExternalLink(dto: CommentExternalLinkDto?): PostExternalLink? {
        // An empty og:url falls back to the canonical URL
        val url = if (dto?.ogMetadata?.url?.isEmpty() == true) {
            dto?.canonicalUrl ?: ""
        } else {
            dto?.ogMetadata?.url
        }
        return url?.let {
            // The canonical URL stays nullable, while the other text fields default to empty
            // strings.
            PostExternalLink(
                dto?.canonicalUrl,
                url,
                dto?.ogMetadata?.type.orEmpty(),
                dto?.ogMetadata?.imageUrl.orEmpty(),
                dto?.ogMetadata?.title.orEmpty(),
                dto?.ogMetadata?.siteName.orEmpty(),
                dto?.ogMetadata?.description.orEmpty()
            )
        }
    }

    /**
     * A hashtag without text gives null. Null index entries are removed, so the indices can be
     * shorter than the ones sent.
     */
    private fun mapHashTag(dto: CommentHashtagDto): Hashtag? = with(dto) {
        val tagName = dto.text
        val ind = (dto.indices ?: emptyList()).filterNotNull().toIntArray()
        if (tagName != null) {
            Hashtag(
                text = tagName,
                indices = ind
            )
        } else {
            null
        }
    }

    /**
     * A null dto gives null, the same as a missing userId.
     */
    private fun mapMention(dto: CommentMentionDto?): Mention? = with(dto) {
        val id = this?.userId
        val ind = (this?.indices ?: emptyList()).filterNotNull().toIntArray()

        if (id != null) {
            Mention(
                userId = id,
                indices = ind
            )
        } else {
            null
        }
    }

    /**
     * Adds each non-null comment id as a Long, in input order; comments without an id are skipped.
     */
    fun buildLikesArray(comments: List<CommentDto>): List<Long> = mutableListOf<Long>().apply {
        comments.forEach { it.id?.toLong()?.let { add(it) } }
    }

    /**
     * isSending is stored as the isReply metadata flag; both response converters pass false.
     */
    fun convertComment(entry: CommentDto, isSending: Boolean): CommentV2 {
        val imageFromApi = entry.author?.avatar?.let { CommonConverter.convertImage(it) }
        val imageVersion = imageFromApi?.let { selectImage(it.versions, 300f) }
        val avatarUrl = imageVersion?.baseUrl

        val hashtags = (entry.hashtags ?: emptyList()).filterNotNull().mapNotNull { mapHashTag(it) }

        val mentions = entry.mentions?.map { mentionDto -> mapMention(mentionDto) }?.filterNotNull()

        val externalLinks = entry.externalLinks?.map {
            mapExternalLink(it)
        }?.filterNotNull()

        val medias = convertCommentMedia(entry)

        return CommentV2(
            id = "${entry.id}",
            replyToId = entry.replyToId,
            commentAuthor = CommentAuthor(
                id = "${entry.author?.id}",
                displayName = entry.author?.displayName ?: "",
                verified = entry.author?.verified ?: false,
                avatar = avatarUrl
            ),
            commentMetadata = CommentMetadata(
                edited = entry.edited ?: false,
                isReply = isSending,
                published_at = entry.publishedAt,
                liked = entry.liked ?: false,
                liked_count = entry.likesCount ?: 0,
                aspectRatio = entry.aspectRatio,
                repliesCount = entry.repliesCount ?: 0
            ),
            paragraph = PostParagraph(
                content = entry.content,
                edited = entry.edited,
                hashtag = hashtags,
                mentions = mentions ?: emptyList()
            ),
            media = medias,
            links = externalLinks ?: emptyList(),
            stickerData = convertSticker(entry.sticker)
        )
    }

    /**
     * A null comment list and null entries are skipped. A missing meta gives a null next cursor,
     * so hasNext is false.
     */
    fun convertCommentsResponse(entry: CommentsResponseDto): CommentsV2Response =
        CommentsV2Response(
            comments = entry.comments.orEmpty().filterNotNull().map { convertComment(it, false) },
            next = entry.meta?.next
        )

    /**
     * Replies and meta are non-nullable here, so every reply is converted and the cursor is read
     * directly.
     */
    fun convertCommentsResponse(entry: CommentRepliesResponseDto): CommentsV2Response =
        CommentsV2Response(
            comments = entry.replies.map { convertComment(it, false) },
            next = entry.meta.next
        )
}
