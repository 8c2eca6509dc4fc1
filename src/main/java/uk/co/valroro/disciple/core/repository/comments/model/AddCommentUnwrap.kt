package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource as y_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Turns an Either into a y_2 source so it can be chained with the other y_2 steps.
 */
internal object AddCommentUnwrap : (Either<BasicError, CommentRequestBuilder>) -> y_2<out CommentRequestBuilder> {
    /**
     * A Left is thrown inside Single.r, so it reaches subscribers as an error rather than a value.
     */
    override fun invoke(either: Either<BasicError, CommentRequestBuilder>): y_2<out CommentRequestBuilder> =
        Single.fromCallable { either.getOrThrow() }
}
