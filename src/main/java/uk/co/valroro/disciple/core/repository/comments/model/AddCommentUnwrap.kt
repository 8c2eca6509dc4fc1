package uk.co.valroro.disciple.core.repository.comments.model

import fe.u_2
import fe.y_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Turns an Either into a y_2 source so it can be chained with the other y_2 steps.
 */
internal object AddCommentUnwrap : (Either<BasicError, CommentRequestBuilder>) -> y_2<out CommentRequestBuilder> {
    /**
     * A Left is thrown inside u_2.r, so it reaches subscribers as an error rather than a value.
     */
    override fun invoke(either: Either<BasicError, CommentRequestBuilder>): y_2<out CommentRequestBuilder> =
        u_2.r { either.getOrThrow() }
}
