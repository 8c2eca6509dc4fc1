/*
 * users defaults to an empty list, and a response with no meta block leaves no next address at
 * all.
 */
package uk.co.valroro.disciple.core.service.solmeria.dto

import com.google.gson.annotations.SerializedName

/**
 * One page of a member's friends, followers or followed users; meta.next is the next page's
 * address, or null on the last page.
 */
class FriendsDto(
    @SerializedName("users") val users: List<FriendDto> = emptyList(),
    @SerializedName("meta") val meta: Meta? = null
) {
    /**
     * Only the next address is read from the meta block.
     */
    class Meta(@SerializedName("next") val next: String? = null)
}
