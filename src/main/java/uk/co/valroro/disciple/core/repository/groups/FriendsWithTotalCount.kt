/*
 * Holds a list of friends together with a separate total count.
 */
package uk.co.valroro.disciple.core.repository.groups

import uk.co.valroro.disciple.core.kernel.model.entity.Friend

data class FriendsWithTotalCount(val totalCount: Int, val friends: List<Friend>)
