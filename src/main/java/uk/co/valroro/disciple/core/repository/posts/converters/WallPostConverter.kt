/*
 * Turns a PostDto from the posts service into the WallPost model used by the repository layer.
 * convertRaw is the entry point: it hands the same DTO to private mappers for metadata, text,
 * author, buttons, links, media and poll, and each mapper fills missing fields with defaults or
 * drops entries that lack an id or other key field. Images and GIFs are first turned into
 * ImageFromApi and then passed to the injected selectImage function to pick one version. The
 * required subscription plans come from the injected SubscriptionPlanMapper. buildLikesArray and
 * buildQuestionsArray are separate helpers that collect ids from a batch of DTOs.
 */
package uk.co.valroro.disciple.core.repository.posts.converters

import app.billing.Paywall
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.posts.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.repository.posts.PostActionButton
import uk.co.valroro.disciple.core.repository.posts.PostAuthor
import uk.co.valroro.disciple.core.repository.posts.PostExternalLink
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostMediaType
import uk.co.valroro.disciple.core.repository.posts.PostMetadata
import uk.co.valroro.disciple.core.repository.posts.PostParagraph
import uk.co.valroro.disciple.core.repository.posts.PostPoll
import uk.co.valroro.disciple.core.repository.posts.PostQuestion
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.WallGifDto
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

/**
 * selectImage receives an image's versions and a float, which is always 1024f here, and may return
 * null; in that case the media entry keeps an empty url and null width and height instead of being
 * dropped.
 */
class WallPostConverter(
    private val getRequiredSubscription: SubscriptionPlanMapper,
    private val selectImage: (ImageVersions2, Float) -> ImageVersion2?
) {
    /**
     * Every converted GIF gets the fixed id "0", so GIF media ids do not tell GIFs apart. Only the
     * webp versions are read, and a null webp passes null into covertImageVersions.
     */
    private fun convertGifDto(dto: WallGifDto): ImageFromApi {
        return ImageFromApi(
            id = "0",
            versions = ImageVersions2(
                CommonConverter.covertImageVersions(dto.webp?.versions)
            )
        )
    }

    /**
     * The poll's id is the post's id, so a post without an id yields no poll even when the DTO has
     * one. Questions missing an id or content are dropped, missing flags become false, and a
     * missing vote count becomes 0.
     */
    private fun getPoll(dto: PostDto): PostPoll? {
        val poll = dto.poll ?: return null
        val pollId = dto.id ?: return null
        return PostPoll(
            id = pollId,
            endAt = poll.endsAt,
            resultsHiddenUntilFinished = poll.resultsHiddenUntilFinished ?: false,
            resultsHiddenUntilVoted = poll.resultsHiddenUntilVoted ?: false,
            questions = poll.questions.orEmpty().mapNotNull {
                val questionId = it.id ?: return@mapNotNull null
                val questionContent = it.content ?: return@mapNotNull null
                PostQuestion(
                    id = questionId,
                    content = questionContent,
                    voted = it.voted ?: false,
                    votesCount = it.votesCount ?: 0
                )
            }
        )
    }

    /**
     * Returns null, not a placeholder author, when the author or the author's id is missing. A
     * missing display name becomes an empty string.
     */
    private fun mapAuthor(dto: PostDto): PostAuthor? {
        if (dto.author == null)
            return null

        return PostAuthor(
            id = (dto.author.id ?: return null).toString(),
            displayName = dto.author.displayName ?: "",
            verified = dto.author.verified,
            avatar = dto.author.avatar?.let { convertImage(it) }
        )
    }

    /**
     * Gives at most one button, and only when the action button and its id are both present.
     * secret defaults to false.
     */
    private fun mapButtons(dto: PostDto): List<PostActionButton> {
        dto.actionButton?.id?.let {
            return listOf(
                PostActionButton(
                    id = it,
                    text = dto.actionButton.text,
                    url = dto.actionButton.url,
                    secret = dto.actionButton.secret ?: false,
                    productName = dto.actionButton.productName
                )
            )
        }

        return emptyList()
    }

    private fun mapExternalLinks(dto: PostDto): List<PostExternalLink> {
        // A missing link list yields an empty list. The url falls back from the og url to the
        // canonical url and then to "". The other og fields become "" when the og metadata is
        // absent.
        return dto.externalLinks?.map {
            PostExternalLink(
                canonicalUrl = it.canonicalUrl,
                url = it.ogMetadata?.url ?: it.canonicalUrl ?: "",
                type = it.ogMetadata?.type ?: "",
                imageUrl = it.ogMetadata?.imageUrl ?: "",
                title = it.ogMetadata?.title ?: "",
                siteName = it.ogMetadata?.siteName ?: "",
                description = it.ogMetadata?.description ?: ""
            )
        } ?: emptyList()
    }

    private fun mapMetadata(dto: PostDto): PostMetadata {
        // Missing state flags (edited, exclusive, sponsored, liked) default to false, and missing
        // permissions (likeable, commentable, shareable) default to true. Missing counters default
        // to 0. reportable is always false, whatever the DTO holds.
        return PostMetadata(
            wall = dto.wall ?: "",
            edited = dto.edited ?: false,
            exclusive = dto.exclusive ?: false,
            published_at = dto.publishedAt,
            public_url = dto.publicUrl ?: "",
            sponsored = dto.sponsored ?: false,
            liked = dto.liked ?: false,
            likeable = dto.likeable ?: true,
            liked_count = dto.likesCount ?: 0,
            commentable = dto.commentable ?: true,
            comments_count = dto.commentsCount ?: 0,
            share_links_count = dto.shareLinksCount ?: 0,
            shareable = dto.shareable ?: true,
            reportable = false,
            groupKey = dto.group?.key,
            groupName = dto.group?.name
        )
    }

    private fun mapParagraph(dto: PostDto): PostParagraph {
        return PostParagraph(
            content = dto.content,
            edited = dto.edited,
            hashtag = dto.hashtags.orEmpty().mapNotNull {
                // A hashtag with null text is dropped. Past this check the text is known to be
                // non-null.
                it.text ?: return@mapNotNull null
                Hashtag(text = it.text, indices = it.indices?.toIntArray())
            },
            mentions = dto.mentions?.mapNotNull {
                // Mentions without a userId are dropped, and a null mention list becomes empty.
                Mention(
                    userId = it.userId ?: return@mapNotNull null,
                    indices = it.indices?.toIntArray()
                )
            } ?: emptyList()
        )
    }

    /**
     * Collects post ids, skipping nulls and keeping only the first of any repeated id. For
     * example, ids 3, null, 3, 5 give [3, 5].
     */
    fun buildLikesArray(posts: List<PostDto>): List<Long> = posts.mapNotNull { it.id }.distinct()

    /**
     * Flattens question ids in post order, and posts without a poll add nothing. Unlike
     * buildLikesArray there is no de-duplication, so ids 1 and 2 in one post and 2 in another give
     * [1, 2, 2].
     */
    fun buildQuestionsArray(posts: List<PostDto>): List<Long> =
        posts.mapNotNull { post ->
            post.poll?.questions?.mapNotNull { it.id?.toLong() }
        }.flatten()

    /**
     * Public so that mapAuthor and getImages share one image conversion. The id is kept only as a
     * string.
     */
    fun convertImage(it: CommonImageVersionsDto): ImageFromApi {
        return ImageFromApi(
            id = it.id.toString(),
            versions = ImageVersions2(CommonConverter.covertImageVersions(it.versions))
        )
    }

    /**
     * Each field comes from its own mapper over the same DTO. The paywall is used only to work out
     * requiredPlans.
     */
    fun convertRaw(
        post: PostDto,
        paywall: Paywall
    ) = WallPost(
        id = post.id.toString(),
        metadata = this.mapMetadata(post),
        paragraph = this.mapParagraph(post),
        author = this.mapAuthor(post),
        buttons = this.mapButtons(post),
        links = this.mapExternalLinks(post),
        imageLink = PostImageLink(
            url = post.links?.image?.url,
            shareable = post.links?.image?.shareable ?: false
        ),
        media = this.getImages(post),
        poll = this.getPoll(post),
        isLoading = post.isLoading(),
        requiredPlans = getRequiredSubscription.filterAvailablePlans(paywall, post),
        // An unparseable schedule date leaves the post unscheduled
        scheduledAt = post.scheduledAt?.let {
            try {
                // The value must be an ISO date-time carrying an offset or zone. It is moved to
                // the device's default zone, keeping the same instant. A value at +02:00 read on a
                // device set to UTC shows two hours earlier on the clock.
                ZonedDateTime.parse(it, DateTimeFormatter.ISO_DATE_TIME)
                    .withZoneSameInstant(ZoneId.systemDefault())
            } catch (e: DateTimeParseException) {
                null
            }
        },
        groupName = post.group?.name
    )

    /**
     * Media are listed in a fixed order: all images, then all GIFs, then all videos.
     */
    fun getImages(post: PostDto): List<PostMedia> = mutableListOf<PostMedia>().apply {
        addAll(
            post.images.orEmpty().map {
                val img = convertImage(it)
                // The chosen version supplies the url and size. With no match the entry stays,
                // with an empty url.
                val selectedVersion = selectImage(img.versions, 1024f)
                PostMedia(
                    id = img.id,
                    type = PostMediaType.IMAGE,
                    url = selectedVersion?.baseUrl ?: "",
                    width = selectedVersion?.width,
                    height = selectedVersion?.height
                )
            }
        )
        addAll(
            post.gifs.orEmpty().map { gif ->
                val img = this@WallPostConverter.convertGifDto(gif)
                val selectedVersion = selectImage(img.versions, 1024f)
                PostMedia(
                    id = img.id,
                    type = PostMediaType.GIF,
                    url = selectedVersion?.baseUrl ?: "",
                    width = selectedVersion?.width,
                    height = selectedVersion?.height
                )
            }
        )
        addAll(
            post.videos.orEmpty().mapNotNull {
                // Videos skip selectImage and use their thumbnail url and dimensions. Missing
                // dimensions become 0, where images leave them null. Videos without an id are
                // dropped.
                PostMedia(
                    id = it.id?.toString() ?: return@mapNotNull null,
                    type = PostMediaType.VIDEO,
                    url = it.thumbnailUrl ?: "",
                    width = it.thumbnailDimensions?.width ?: 0,
                    height = it.thumbnailDimensions?.height ?: 0
                )
            }
        )
    }
}
