/*
 * Holds one post as read from JSON by Gson, with the keys set by the SerializedName annotations,
 * and offers its plan restrictions through PlanRestrictionProvider. It also works out, from the
 * post's media lists, whether the media is still loading. Every field is nullable with a null
 * default, so a key missing from the JSON leaves its field null. The highlighted comment is itself
 * a PostDto.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName

/**
 * Only liked and mediaType are var, so they can be changed after parsing. Every parameter has a
 * default, so the class can be built with no arguments. Equality and copy come from the data class
 * and cover all these fields, including the nested highlightedComment.
 */
data class PostDto(
    @field:SerializedName("id") val id: Long? = null,
    @field:SerializedName("likes_count") val likesCount: Int? = null,
    @field:SerializedName("comments_count") val commentsCount: Int? = null,
    @field:SerializedName("share_links_count") val shareLinksCount: Int? = null,
    @field:SerializedName("liked") var liked: Boolean? = null,
    @field:SerializedName("sponsored") val sponsored: Boolean? = null,
    @field:SerializedName("exclusive") val exclusive: Boolean? = null,
    @field:SerializedName("public_url") val publicUrl: String? = null,
    @field:SerializedName("wall") val wall: String? = null,
    @field:SerializedName("edited") val edited: Boolean? = null,
    @field:SerializedName("group") val group: GroupDto? = null,
    @field:SerializedName("action_button") val actionButton: ActionButtonDto? = null,
    @field:SerializedName("highlighted_comment") val highlightedComment: PostDto? = null,
    @field:SerializedName("links") val links: LinksDto? = null,
    @field:SerializedName("poll") val poll: PollDto? = null,
    @field:SerializedName("author") val author: AuthorDto? = null,
    @field:SerializedName("content") val content: String? = null,
    @field:SerializedName("published_at") val publishedAt: DateTime? = null,
    @field:SerializedName("scheduled_at") val scheduledAt: String? = null,
    @field:SerializedName("images") val images: List<CommonImageVersionsDto>? = null,
    @field:SerializedName("videos") val videos: List<VideoDto>? = null,
    @field:SerializedName("gifs") val gifs: List<WallGifDto>? = null,
    @field:SerializedName("media_type") var mediaType: String? = null,
    @field:SerializedName("aspect_ratio") val aspectRatio: Float? = null,
    @field:SerializedName("mentions") val mentions: List<MentionDto>? = null,
    @field:SerializedName("hashtags") val hashtags: List<HashtagDto>? = null,
    @field:SerializedName("external_links") val externalLinks: List<ExternalLinkDto>? = null,
    @field:SerializedName("commentable") val commentable: Boolean? = null,
    @field:SerializedName("likeable") val likeable: Boolean? = null,
    @field:SerializedName("shareable") val shareable: Boolean? = null,
    @field:SerializedName("commenting_enabled") val commentingEnabled: Boolean? = null,
    @field:SerializedName("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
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

    // True as soon as any one media kind is loading. Each check looks only at the first element of
    // its list, and a null or empty list counts as not loading. A first image whose versions are
    // null counts as loading, because the null falls through to the true after the elvis. For
    // example, with images null and one video whose lowQuality is null, videosLoading is true, so
    // this returns true.
    fun isLoading(): Boolean = imagesLoading || videosLoading || gifsLoading
}
