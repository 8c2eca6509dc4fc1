/*
 * Defines the two kinds of member-directory rows, each carrying a string key that DiffUtil uses to
 * match rows across list updates. It also maps search responses into those rows, either as a fresh
 * page headed by the search description or appended after rows already shown.
 */
package app.members.directory

import androidx.recyclerview.widget.DiffUtil
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchItem
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse

sealed class MemberListItem(val key: String) {
    /**
     * A header's key is its message, so two headers with the same text count as the same row.
     */
    data class HeaderItem(val message: String) : MemberListItem(message)
    /**
     * Members are keyed by friend id, so a new title or subtitle for the same id is an update of
     * that row, detected through data-class equality in areContentsTheSame.
     */
    data class MemberItem(val friend: Friend, val title: String, val subtitle: String?) : MemberListItem(friend.id)

    object MemberDiffCallback : DiffUtil.ItemCallback<MemberListItem>() {
        override fun areContentsTheSame(oldItem: MemberListItem, newItem: MemberListItem): Boolean = oldItem == newItem
        override fun areItemsTheSame(oldItem: MemberListItem, newItem: MemberListItem): Boolean {
            return oldItem.key == newItem.key
        }
    }

    object MemberItemMapper {
        fun mapSearchResponse(response: MembersSearchResponse): List<MemberListItem> {
            val searchResponseList = response.data.list
            // An empty result gives no rows at all, not a lone header; otherwise the header comes
            // first, so three results give four rows.
            return if (searchResponseList.isNotEmpty()) {
                val headerItem = listOf(HeaderItem(response.searchDescription))
                val memberItems = searchResponseList.map { it.toItem() }

                listOf(headerItem, memberItems).flatten()
            } else {
                emptyList()
            }
        }

        fun mergeWithCached(response: MembersSearchResponse, cachedItems: List<MemberListItem>): List<MemberListItem> {
            val items = response.data.list.map { it.toItem() }
            // New members go after the cached rows and no header is added, so any header already
            // in cachedItems stays where it was.
            return listOf(cachedItems, items).flatten()
        }

        fun MembersSearchItem.toItem(): MemberListItem {
            return MemberItem(friend, title, shortSubtitle)
        }
    }

    /**
     * Because this is final, the data subclasses do not generate their own toString, so these
     * formats are the ones used.
     */
    final override fun toString(): String {
        return when (this) {
            is HeaderItem -> "Header(message=$message)"
            is MemberItem -> "Member(friend=$friend, title=$title, subtitle=$subtitle)"
        }
    }
}
