package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Turns an Either into a SingleSource source so it can be chained with the other SingleSource steps.
 */
internal object AddCommentUnwrap : (Either<BasicError, CommentRequestBuilder>) -> SingleSource<out CommentRequestBuilder> {
    /**
     * A Left is thrown inside Single.r, so it reaches subscribers as an error rather than a value.
     */
    override fun invoke(either: Either<BasicError, CommentRequestBuilder>): SingleSource<out CommentRequestBuilder> =
        Single.fromCallable { either.getOrThrow() }
}
