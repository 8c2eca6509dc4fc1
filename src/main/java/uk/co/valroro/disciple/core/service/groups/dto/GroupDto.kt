/*
 * Describes one group as read from JSON by Gson. Each field is bound to its JSON key through the
 * aliased SerializedName annotation, and defaults cover keys the payload leaves out. Only
 * membershipStatus can change after parsing.
 */
package uk.co.valroro.disciple.core.service.groups.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as JsonName

data class GroupDto(
    @field:JsonName("name") val name: String? = null,
    @field:JsonName("key") val key: String? = null,
    @field:JsonName("membership_type") val membershipType: String?,
    @field:JsonName("posting_permission") val postingPermission: String?,
    @field:JsonName("hottest_filter_enabled") val hottestFilterEnabled: Boolean = true,
    @field:JsonName("members_count") val membersCount: Int = 0,
    @field:JsonName("user_role") val userRole: String?,
    @field:JsonName("description") val description: String? = "",
    @field:JsonName("layout") val layout: String?,
    @field:JsonName("image") val image: CommonImageVersionsDto? = null,
    @field:JsonName("header_image") val headerImage: CommonImageVersionsDto? = null,
    @field:JsonName("membership_status") var membershipStatus: String?,
    @field:JsonName("members_viewable") val membersViewable: Boolean = true,
    @field:JsonName("onefeed") val onefeed: Boolean = false,
    @field:JsonName("image_default") val imageDefault: Boolean = false,
    @field:JsonName("commenting_enabled") val commentingEnabled: Boolean = true,
    @field:JsonName("liking_enabled") val likingEnabled: Boolean = true,
    @field:JsonName("sharing_enabled") val sharingEnabled: Boolean = true,
    @field:JsonName("highlight_admins") val highlightAdmins: Boolean = false,
    @field:JsonName("highlight_new_members") val highlightNewMembers: Boolean = false
) {
    /**
     * Gson calls a no-argument constructor when one exists, so the Kotlin defaults are applied
     * before the JSON values overwrite the fields. An absent key therefore keeps its default, such
     * as true for commentingEnabled, rather than false or null.
     */
    private constructor() : this(membershipType = null, postingPermission = null, userRole = null, layout = null, membershipStatus = null)
}
