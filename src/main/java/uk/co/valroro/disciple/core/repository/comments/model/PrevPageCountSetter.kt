/*
 * A map step that stores the size of a fetched previous page on a shared result.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto

internal class PrevPageCountSetter(val result: CommentsElementsResponse) : (CommentsResponseDto) -> CommentsElementsResponse {
    /**
     * Mutates and returns the held result rather than a copy; null comments count as 0.
     */
    override fun invoke(it: CommentsResponseDto) = result.also { _ -> result.previousPageCount = it.comments?.size ?: 0 }
}
