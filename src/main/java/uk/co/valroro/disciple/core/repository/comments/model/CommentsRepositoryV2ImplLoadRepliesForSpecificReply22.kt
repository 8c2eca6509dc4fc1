/*
 * When previousPage is set, fetches that replies page and records only its size as
 * previousPageCount. Otherwise it passes the highlight through.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight

internal class CommentsRepositoryV2ImplLoadRepliesForSpecificReply22
(private val repository: CommentsRepositoryV2Impl) : (CommentHighlight) -> SingleSource<out CommentHighlight> {

    override operator fun invoke(h: CommentHighlight): SingleSource<out CommentHighlight> = if (h.previousPage != null) {
        repository.commentsService.repliesNextPage(h.previousPage!!).map {
            // The replies fetched here are not kept; only their count is. For example, a page of 3
            // replies sets previousPageCount to 3 and leaves comments untouched.
            h.previousPageCount = it.replies.size; h
        }
    } else {
        Single.just(h)
    }
}
