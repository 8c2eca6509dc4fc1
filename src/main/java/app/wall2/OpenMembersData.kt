/*
 * Carries the nullable id, title and list type needed to open a members list.
 */
package app.wall2

import uk.co.valroro.domain.members.list.MembersFragment

data class OpenMembersData(
    val id: String?,
    val title: String,
    val type: MembersFragment.ListType
)
