/*
 * Converts post-related DTOs from the posts service into domain entities. Missing nullable fields
 * get defaults, and list items that lack a required field are dropped. convertPost is the main
 * entry point: it calls the private helpers and the shared CommonConverter and GroupConverter. It
 * also converts the highlighted comment recursively with the same paywall, and asks the injected
 * SubscriptionPlanMapper whether any plan gates the post. The other public methods convert
 * authors, polls, reports and share links on their own, and the mapper is the only state held
 * between calls.
 */
package uk.co.valroro.disciple.core.repository.posts.converters

import app.billing.Paywall
import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.ActionButton
import uk.co.valroro.disciple.core.kernel.model.entity.ExternalLink
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.entity.Video
import uk.co.valroro.disciple.core.kernel.model.entity.VideoVersion
import uk.co.valroro.disciple.core.kernel.model.entity.VideoVersions
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.MediaType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.groups.GroupConverter
import uk.co.valroro.disciple.core.repository.posts.model.entity.ImageLink
import uk.co.valroro.disciple.core.repository.posts.model.entity.Poll
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.PostQuestion
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.ActionButtonDto
import uk.co.valroro.disciple.core.service.posts.dto.AuthorDto
import uk.co.valroro.disciple.core.service.posts.dto.ExternalLinkDto
import uk.co.valroro.disciple.core.service.posts.dto.HashtagDto
import uk.co.valroro.disciple.core.service.posts.dto.LinksDto
import uk.co.valroro.disciple.core.service.posts.dto.MentionDto
import uk.co.valroro.disciple.core.service.posts.dto.PollDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.QuestionDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportDto
import uk.co.valroro.disciple.core.service.posts.dto.ShareLinkDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoVersionDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoVersionsDto
import uk.co.valroro.disciple.core.service.posts.dto.WallGifDto
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

/**
 * The subscription mapper is used only by convertPost, to work out subscriberOnly.
 */
class PostsConverter(
        private val getRequiredSubscription: SubscriptionPlanMapper) {

    /**
     * Returns null when the DTO is absent and also when its id is missing, because the `return
     * null` inside the inline let exits the whole function. A missing secret flag becomes false.
     */
    private fun convertActionButton(dto: ActionButtonDto?): ActionButton? {
        return dto?.let {
            ActionButton(
                    id = it.id ?: return null,
                    text = dto.text,
                    url = dto.url,
                    secret = dto.secret ?: false,
                    productName = dto.productName)
        }
    }

    /**
     * When ogMetadata is absent, every metadata field becomes an empty string, while canonicalUrl
     * is passed through unchanged.
     */
    private fun convertExternalLink(dto: ExternalLinkDto): ExternalLink {
        return ExternalLink(
                canonicalUrl = dto.canonicalUrl,
                url = dto.ogMetadata?.url ?: "",
                type = dto.ogMetadata?.type ?: "",
                imageUrl = dto.ogMetadata?.imageUrl ?: "",
                title = dto.ogMetadata?.title ?: "",
                siteName = dto.ogMetadata?.siteName ?: "",
                description = dto.ogMetadata?.description ?: "")
    }

    /**
     * Every GIF gets the fixed id "0". A missing webp object or version map gives an empty map, so
     * the image still converts with no versions.
     */
    private fun convertGifDto(dto: WallGifDto): ImageFromApi {
        return ImageFromApi("0", ImageVersions2(CommonConverter.covertImageVersions(dto.webp?.versions ?: emptyMap())))
    }

    /**
     * Returns null when the text is missing so that convertPost's mapNotNull drops the hashtag.
     * Indices are copied into an IntArray, or stay null.
     */
    private fun convertHashtag(dto: HashtagDto): Hashtag? {
        return dto.text?.let {
            Hashtag(text = it, indices = dto.indices?.toIntArray())
        }
    }

    /**
     * Once the links DTO is present an ImageLink is always built, even without an image, in which
     * case it has a null url and shareable false.
     */
    private fun convertImageLink(dto: LinksDto?): ImageLink? {
        return dto?.let {
            ImageLink(dto.image?.url, dto.image?.shareable ?: false)
        }
    }

    /**
     * Returns null when userId is missing, so mentions without a user are dropped by convertPost.
     */
    private fun convertMention(dto: MentionDto): Mention? {
        return dto.userId?.let {
            Mention(userId = it, indices = dto.indices?.toIntArray())
        }
    }

    /**
     * Both id and content are required. A missing content returns null from the whole function
     * through the non-local return. A missing voted becomes false and a missing votesCount becomes
     * 0.
     */
    private fun convertQuestion(dto: QuestionDto): PostQuestion? {
        return dto.id?.let { id ->
            PostQuestion(
                    id = id,
                    content = dto.content ?: return null,
                    voted = dto.voted ?: false,
                    votesCount = dto.votesCount ?: 0)
        }
    }

    /**
     * Requires both id and versions, and returns null if either is missing. The thumbnail may
     * remain null.
     */
    private fun convertVideo(dto: VideoDto): Video? {
        return dto.id?.let { id ->
            Video(
                    id = id,
                    versions = convertVideoVersions(dto.versions ?: return null),
                    thumbnail = dto.thumbnailUrl)
        }
    }

    /**
     * Missing dimensions become 0, so callers see 0 by 0 rather than null for unknown sizes. The
     * url comes from baseUrl.
     */
    private fun convertVideoVersion(dto: VideoVersionDto): VideoVersion {
        return VideoVersion(
                url = dto.baseUrl,
                thumbnailUrl = dto.thumbnailUrl,
                width = dto.width ?: 0,
                height = dto.height ?: 0)
    }

    /**
     * Each quality level is optional on its own. For example, a DTO with only highQuality yields
     * null low and medium versions.
     */
    private fun convertVideoVersions(dto: VideoVersionsDto): VideoVersions {
        return VideoVersions(
                lowQuality = dto.lowQuality?.let { convertVideoVersion(it) },
                mediumQuality = dto.mediumQuality?.let { convertVideoVersion(it) },
                highQuality = dto.highQuality?.let { convertVideoVersion(it) })
    }

    /**
     * A missing relationship is looked up as "no_relation" instead of passing null to getByName. A
     * missing display name becomes an empty string, and the avatar is converted only when present.
     */
    fun convertAuthor(entry: AuthorDto): Friend {
        return Friend(
                id = entry.id.toString(),
                displayName = entry.displayName ?: "",
                relationship = Relationship.getByName(entry.relationship ?: "no_relation"),
                acceptsFriendsRequests = entry.acceptsFriendsRequests,
                verified = entry.verified,
                avatar = entry.avatar?.let { CommonConverter.convertImage(it) }
        )
    }

    /**
     * Returns null when the DTO or its id is missing. A missing questions list becomes empty, and
     * questions without an id or content are dropped. The DTO's endsAt is stored as endAt.
     */
    fun convertPoll(dto: PollDto?): Poll? {
        return dto?.let {
            Poll(
                    id = it.id ?: return null,
                    endAt = it.endsAt,
                    resultsHiddenUntilFinished = it.resultsHiddenUntilFinished ?: false,
                    resultsHiddenUntilVoted = it.resultsHiddenUntilVoted ?: false,
                    questions = (it.questions ?: listOf()).mapNotNull { convertQuestion(it) }
            )
        }
    }

    /**
     * subscriberOnly is true when filterAvailablePlans, given the paywall and this post as the
     * scope, returns at least one plan. The highlighted comment is converted recursively with the
     * same paywall, so nesting depth follows the DTO. Null counts become 0 and null lists become
     * empty. Videos, mentions and hashtags drop invalid items, while images, gifs and external
     * links convert every item. An absent mediaType falls back to AUDIO. The `== true` checks make
     * null commentable, likeable and shareable false. span is always null here.
     */
    fun convertPost(dto: PostDto, paywall: Paywall): Post {
        return Post(
                id = dto.id.toString(),
                likesCount = dto.likesCount ?: 0,
                commentsCount = dto.commentsCount ?: 0,
                shareLinksCount = dto.shareLinksCount ?: 0,
                subscriberOnly = getRequiredSubscription.filterAvailablePlans(paywall = paywall, subscriptionScope = dto).isNotEmpty(),
                liked = dto.liked ?: false,
                sponsored = dto.sponsored ?: false,
                exclusive = dto.exclusive ?: false,
                publicUrl = dto.publicUrl,
                wall = dto.wall,
                edited = dto.edited ?: false,
                group = GroupConverter.convertGroup(dto.group),
                actionButton = convertActionButton(dto.actionButton),
                highlightedComment = dto.highlightedComment?.let { convertPost(it, paywall) },
                imageLink = convertImageLink(dto.links),
                poll = convertPoll(dto.poll),
                author = dto.author?.let { convertAuthor(it) },
                content = dto.content,
                span = null,
                publishedAt = dto.publishedAt,
                images = dto.images?.map { CommonConverter.convertImage(it) } ?: listOf(),
                videos = (dto.videos ?: listOf()).mapNotNull { convertVideo(it) },
                gifs = (dto.gifs ?: listOf()).map { convertGifDto(it) },
                mediaType = dto.mediaType?.let { MediaType.getByName(it) } ?: MediaType.AUDIO,
                aspectRatio = dto.aspectRatio,
                mentions = (dto.mentions ?: listOf()).mapNotNull { convertMention(it) },
                hashtags = (dto.hashtags ?: listOf()).mapNotNull { convertHashtag(it) },
                externalLinks = dto.externalLinks?.map { convertExternalLink(it) } ?: listOf(),
                commentable = dto.commentable == true,
                likeable = dto.likeable == true,
                shareable = dto.shareable == true
        )
    }

    /**
     * Copies each field directly, without substituting defaults.
     */
    fun convertReport(entry: ReportDto): Report {
        return Report(
                id = entry.id,
                authorId = entry.authorId,
                reportableType = entry.reportableType,
                reportableId = entry.reportableId,
                reason = entry.reason)

    }

    /**
     * Copies url, postId and code unchanged.
     */
    fun convertShareLink(entry: ShareLinkDto): ShareLink {
        return ShareLink(
                url = entry.url,
                postId = entry.postId,
                code = entry.code
        )
    }

}
