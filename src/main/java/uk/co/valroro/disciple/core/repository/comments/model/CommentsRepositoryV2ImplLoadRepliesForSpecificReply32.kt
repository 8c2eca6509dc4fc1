/*
 * When nextPage is set, fetches that replies page and stores its size as nextPageCount on the same
 * highlight. A null cursor skips the request and emits the highlight at once.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight

internal class CommentsRepositoryV2ImplLoadRepliesForSpecificReply32
(private val repository: CommentsRepositoryV2Impl) : (CommentHighlight) -> SingleSource<out CommentHighlight> {

    override operator fun invoke(h: CommentHighlight): SingleSource<out CommentHighlight> = if (h.nextPage != null) {
        repository.commentsService.repliesNextPage(h.nextPage!!).map {
            // Unlike the comments variant, replies is read without a null fallback.
            h.nextPageCount = it.replies.size; h }
    } else {
        Single.just(h)
    }
}
