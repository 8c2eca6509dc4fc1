/*
 * Builds a comments screen response from a post lookup. A right value becomes a list holding one
 * PostElement, and a left error gives an empty list instead of an error.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.repository.comments.CommentsScreenElement
import uk.co.valroro.disciple.core.repository.posts.WallPost

internal object CommentsRepositoryV2ImplPostToCommentsElementsResponse1: (Either<BasicError, WallPost>) -> CommentsElementsResponse {
    override fun invoke(it: Either<BasicError, WallPost>) =
            it.asRight()?.let {
                // Both branches yield a mutable list, and the BasicError itself is discarded.
                CommentsElementsResponse(mutableListOf<CommentsScreenElement>(CommentsScreenElement.PostElement(it)))
            } ?: CommentsElementsResponse(ArrayList())
}
