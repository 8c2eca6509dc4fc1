package uk.co.valroro.disciple.core.service.groups.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Wire shape of a group, keyed by the JSON names in the annotations. Fields with defaults fall
 * back to them when absent, so feature flags read as enabled unless the payload turns them off.
 * The nullable fields without defaults, such as membershipType and userRole, must be supplied when
 * constructing one in code. Only membershipStatus is mutable.
 */
data class GroupDto(
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("key") val key: String? = null,
    @field:SerializedName("membership_type") val membershipType: String?,
    @field:SerializedName("posting_permission") val postingPermission: String?,
    @field:SerializedName("hottest_filter_enabled") val hottestFilterEnabled: Boolean = true,
    @field:SerializedName("members_count") val membersCount: Int = 0,
    @field:SerializedName("user_role") val userRole: String?,
    @field:SerializedName("description") val description: String? = "",
    @field:SerializedName("layout") val layout: String?,
    @field:SerializedName("image") val image: CommonImageVersionsDto? = null,
    @field:SerializedName("header_image") val headerImage: CommonImageVersionsDto? = null,
    @field:SerializedName("membership_status") var membershipStatus: String?,
    @field:SerializedName("members_viewable") val membersViewable: Boolean = true,
    @field:SerializedName("onefeed") val onefeed: Boolean = false,
    @field:SerializedName("image_default") val imageDefault: Boolean = false,
    @field:SerializedName("commenting_enabled") val commentingEnabled: Boolean = true,
    @field:SerializedName("liking_enabled") val likingEnabled: Boolean = true,
    @field:SerializedName("sharing_enabled") val sharingEnabled: Boolean = true,
    @field:SerializedName("highlight_admins") val highlightAdmins: Boolean = false,
    @field:SerializedName("highlight_new_members") val highlightNewMembers: Boolean = false
)
