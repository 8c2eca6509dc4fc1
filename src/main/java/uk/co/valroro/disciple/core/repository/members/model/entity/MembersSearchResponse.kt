/*
 * Holds one page of search hits together with the total count and a description of the search.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.ListWithNextPage

data class MembersSearchResponse(
        val data: ListWithNextPage<MembersSearchItem>,
        val totalCount:Int,
        val searchDescription:String)
