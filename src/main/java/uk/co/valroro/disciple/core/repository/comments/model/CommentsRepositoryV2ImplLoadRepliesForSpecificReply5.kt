/*
 * Finishes a reply load by tagging the response with the reply id and merging it under the parent
 * comment id through mergeReplies. It then pushes false to isLoading.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse

internal class CommentsRepositoryV2ImplLoadRepliesForSpecificReply5
(private val replyId: String,
 private val repository: CommentsRepositoryV2Impl,
 private val commentId: String) : (CommentsElementsResponse) -> Unit {

    override operator fun invoke(response: CommentsElementsResponse) {
        response.highlightId = replyId
        repository.mergeReplies(commentId, response)
        repository.isLoading.onNext(false)
    }
}
