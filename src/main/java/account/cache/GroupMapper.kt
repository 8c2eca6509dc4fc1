/*
 * Converts groups between the Group entity and GroupMapping, its nullable form stored in the
 * cache, and hands any image to ImageFromApiMapper. toGroupMapping copies fields straight across.
 * toGroup replaces each missing field with a fixed fallback, so a partly stored record still
 * rebuilds a complete Group. Only the main image and the header image go through the image mapper.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission

class GroupMapper(
    private val imageFromApiMapper: ImageFromApiMapper
) {
    /**
     * The image is converted only when the group has one; otherwise the stored image is null.
     */
    fun toGroupMapping(group: Group): GroupMapping = GroupMapping(
        id = group.id,
        name = group.name,
        layout = group.layout,
        image = group.image?.let(imageFromApiMapper::toImageFromApiMapping),
        headerImage = null,
        membersCount = group.membersCount,
        key = group.key,
        postingPermission = group.postingPermission,
        hottestFilterEnabled = group.hottestFilterEnabled,
        imageDefault = group.imageDefault,
        description = group.description,
        commentingEnabled = group.commentingEnabled,
        sharingEnabled = group.sharingEnabled,
        highlightAdmins = group.highlightAdmins,
        membersViewable = group.membersViewable,
        onefeed = group.onefeed,
        highlightNewMembers = group.highlightNewMembers,
        membershipStatus = group.membershipStatus,
        membershipType = group.membershipType,
        userRole = group.userRole
    )

    /**
     * Missing values fall back as follows: id becomes "-1", membership type becomes SECRET,
     * posting permission becomes ADMIN, role becomes USER, status becomes NOT_MEMBER, layout
     * becomes CLASSIC, members count becomes 0, every flag becomes false and description becomes
     * "". Name and key are passed through as stored. For example, a mapping holding only a name
     * gives a Group with id "-1", 0 members and no posting rights beyond ADMIN. A stored image
     * whose id is missing becomes null, because toImageFromApi returns null in that case.
     */
    fun toGroup(groupMapping: GroupMapping): Group = Group(
        id = groupMapping.id ?: "-1",
        name = groupMapping.name,
        key = groupMapping.key,
        membershipType = groupMapping.membershipType ?: MembershipType.SECRET,
        postingPermission = groupMapping.postingPermission ?: PostingPermission.ADMIN,
        hottestFilterEnabled = groupMapping.hottestFilterEnabled ?: false,
        membersCount = groupMapping.membersCount ?: 0,
        userRole = groupMapping.userRole ?: UserRole.USER,
        description = groupMapping.description ?: "",
        layout = groupMapping.layout ?: LayoutType.CLASSIC,
        image = groupMapping.image?.let(imageFromApiMapper::toImageFromApi),
        headerImage = groupMapping.headerImage?.let(imageFromApiMapper::toImageFromApi),
        membershipStatus = groupMapping.membershipStatus ?: UserMembership.NOT_MEMBER,
        membersViewable = groupMapping.membersViewable ?: false,
        onefeed = groupMapping.onefeed ?: false,
        imageDefault = groupMapping.imageDefault ?: false,
        commentingEnabled = groupMapping.commentingEnabled ?: false,
        sharingEnabled = groupMapping.sharingEnabled ?: false,
        highlightAdmins = groupMapping.highlightAdmins ?: false,
        highlightNewMembers = groupMapping.highlightNewMembers ?: false
    )
}
