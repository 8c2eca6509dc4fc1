package uk.co.valroro.disciple.core.service.posts.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable with a null default, so a payload missing any key still deserializes.
 * Callers must treat null as unknown, not as false or zero.
 */
data class PostDto(
    @field:c_2("id") val id: Long? = null,
    @field:c_2("likes_count") val likesCount: Int? = null,
    @field:c_2("comments_count") val commentsCount: Int? = null,
    @field:c_2("share_links_count") val shareLinksCount: Int? = null,
    @field:c_2("liked") var liked: Boolean? = null,
    @field:c_2("sponsored") val sponsored: Boolean? = null,
    @field:c_2("exclusive") val exclusive: Boolean? = null,
    @field:c_2("public_url") val publicUrl: String? = null,
    @field:c_2("wall") val wall: String? = null,
    @field:c_2("edited") val edited: Boolean? = null,
    @field:c_2("group") val group: GroupDto? = null,
    @field:c_2("action_button") val actionButton: ActionButtonDto? = null,
    @field:c_2("highlighted_comment") val highlightedComment: PostDto? = null,
    @field:c_2("links") val links: LinksDto? = null,
    @field:c_2("poll") val poll: PollDto? = null,
    @field:c_2("author") val author: AuthorDto? = null,
    @field:c_2("content") val content: String? = null,
    @field:c_2("published_at") val publishedAt: DateTime? = null,
    @field:c_2("scheduled_at") val scheduledAt: String? = null,
    @field:c_2("images") val images: List<CommonImageVersionsDto>? = null,
    @field:c_2("videos") val videos: List<VideoDto>? = null,
    @field:c_2("gifs") val gifs: List<WallGifDto>? = null,
    @field:c_2("media_type") var mediaType: String? = null,
    @field:c_2("aspect_ratio") val aspectRatio: Float? = null,
    @field:c_2("mentions") val mentions: List<MentionDto>? = null,
    @field:c_2("hashtags") val hashtags: List<HashtagDto>? = null,
    @field:c_2("external_links") val externalLinks: List<ExternalLinkDto>? = null,
    @field:c_2("commentable") val commentable: Boolean? = null,
    @field:c_2("likeable") val likeable: Boolean? = null,
    @field:c_2("shareable") val shareable: Boolean? = null,
    @field:c_2("commenting_enabled") val commentingEnabled: Boolean? = null,
    @field:c_2("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
) : PlanRestrictionProvider {
    // True while the first image has no versions yet
    val imagesLoading: Boolean
        get() = images?.any() ?: false && images?.first()?.versions?.isEmpty() ?: true

    // True while the first video has no low quality version yet
    val videosLoading: Boolean
        get() = videos?.any() ?: false && videos?.first()?.versions?.lowQuality == null

    // True while the first gif has no webp versions yet
    val gifsLoading: Boolean
        get() = gifs?.any() ?: false && gifs?.first()?.webp?.versions?.isEmpty() ?: true

    // A post counts as loading when any one media kind is still loading. Each check looks only at
    // the first element of its list. A null or empty list never counts as loading. Note the
    // precedence: `&&` binds tighter than `?:`, so `images?.any() ?: false && ...` groups as
    // `images?.any() ?: (false && ...)`. The versions check is therefore never reached, and each
    // getter reduces to "the list is non-empty". For example, a non-empty `images` list whose
    // first entry has versions still gives true.
    fun isLoading(): Boolean = imagesLoading || videosLoading || gifsLoading
}
