/*
 * Holds one ready-to-show members section: list type, title resource, items, formatted total and
 * see-all visibility.
 */
package app.wall2

import uk.co.valroro.domain.members.list.MembersFragment.ListType

data class MembersData(
    val id: String?,
    val type: ListType,
    val titleRes: Int,
    val members: List<MemberItem>,
    val formattedMembersCount: String,
    val seeAllButtonVisible: Boolean
)
