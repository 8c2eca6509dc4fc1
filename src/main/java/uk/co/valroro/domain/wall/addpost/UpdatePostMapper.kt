package uk.co.valroro.domain.wall.addpost

import io.reactivex.Observable
import io.reactivex.ObservableSource
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse

/**
 * Turns an update result into an ObservableSource via Observable.W, so a held error is thrown rather than returned.
 */
internal object UpdatePostMapper : (Either<BasicError, UpdatePostResponse>) -> ObservableSource<out UpdatePostResponse> {

    /**
     * Unwrapping is deferred to the callable, so construction never throws here.
     */
    override fun invoke(it: Either<BasicError, UpdatePostResponse>) = Observable.fromCallable(UpdatePostCallable(it))

}
