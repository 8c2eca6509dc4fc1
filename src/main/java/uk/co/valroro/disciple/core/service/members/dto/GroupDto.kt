/*
 * Carries one group's details: identity, membership and posting settings, counts, images, and the
 * current user's role and status. Only membershipStatus can be reassigned after construction.
 */
package uk.co.valroro.disciple.core.service.members.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

data class GroupDto(
    val name: String? = null,
    val key: String? = null,
    val membershipType: String?,
    val postingPermission: String?,
    val hottestFilterEnabled: Boolean = true,
    val membersCount: Int = 0,
    val userRole: String?,
    val description: String? = "",
    val layout: String?,
    val image: CommonImageVersionsDto? = null,
    val headerImage: CommonImageVersionsDto? = null,
    var membershipStatus: String?,
    val membersViewable: Boolean = true,
    val onefeed: Boolean = false,
    val imageDefault: Boolean = false
) {
    /**
     * Gives a no-argument constructor, so a reflective deserializer can start from the declared
     * defaults, such as membersCount 0.
     */
    private constructor() : this(membershipType = null, postingPermission = null, userRole = null, layout = null, membershipStatus = null)
}
