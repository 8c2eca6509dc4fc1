/*
 * Holds one archive entry under the JSON keys given in its annotations, with every field nullable
 * and defaulting to null. ArchiveItemMapper turns it into the domain ArchiveItem, supplying
 * defaults and working out its premium status.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider

/**
 * Implements PlanRestrictionProvider through subscriptionPlanRestrictions, so the mapper can call
 * hasPlanRestrictions on it and pass it to filterAvailablePlans.
 */
data class ArchiveItemDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("file_type") val fileType: String? = null,
    @SerializedName("file") val file: ArchiveImageDto? = null,
    @SerializedName("meta") val meta: ArchiveMetadataDto? = null,
    @SerializedName("has_nested_folders") val hasNestedFolders: Boolean? = null,
    @SerializedName("view_type") val viewType: String? = null,
    @SerializedName("product_name") val productName: String? = null,
    @SerializedName("content_tags") val contentTags: List<String>? = null,
    @SerializedName("published_at") val publishedAt: DateTime? = null,
    @SerializedName("display_url") val displayUrl: String? = null,
    @SerializedName("downloadable") val downloadable: Boolean? = null,
    @SerializedName("hide_names") val hideNames: Boolean? = null,
    @SerializedName("premium_only") val premiumOnly: Boolean? = null,
    @SerializedName("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
) : PlanRestrictionProvider
