/*
 * Appends one replies page to a captured CommentHighlight and returns that same mutated object.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto

internal class CommentsRepositoryV2ImplLoadRepliesForSpecificReply21
(private val highlight: CommentHighlight) : (CommentRepliesResponseDto) -> CommentHighlight {

    override operator fun invoke(response: CommentRepliesResponseDto) = highlight.apply {
        comments.addAll(response.replies)
        // meta.next goes into previousPage, not nextPage. Reply22 later reads previousPage to
        // fetch and count that page.
        previousPage = response.meta.next
    }
}
