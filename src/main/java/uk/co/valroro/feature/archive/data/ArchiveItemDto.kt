package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so a payload missing any key still deserializes;
 * the mapper turns the nulls into defaults. Plan restrictions come in through the PlanRestrictions
 * interface.
 */
data class ArchiveItemDto(
    @c_2("id") val id: Long? = null,
    @c_2("name") val name: String? = null,
    @c_2("file_type") val fileType: String? = null,
    @c_2("file") val file: ArchiveImageDto? = null,
    @c_2("meta") val meta: ArchiveMetadataDto? = null,
    @c_2("has_nested_folders") val hasNestedFolders: Boolean? = null,
    @c_2("view_type") val viewType: String? = null,
    @c_2("product_name") val productName: String? = null,
    @c_2("content_tags") val contentTags: List<String>? = null,
    @c_2("published_at") val publishedAt: DateTime? = null,
    @c_2("display_url") val displayUrl: String? = null,
    @c_2("downloadable") val downloadable: Boolean? = null,
    @c_2("hide_names") val hideNames: Boolean? = null,
    @c_2("premium_only") val premiumOnly: Boolean? = null,
    @SerializedName("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
) : PlanRestrictionProvider
