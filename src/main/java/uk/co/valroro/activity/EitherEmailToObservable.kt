/*
 * Wraps a code-request Either in an Observable of String, so getOrThrow runs on subscription and
 * any throw reaches subscribers as onError.
 */
package uk.co.valroro.activity

import io.reactivex.Observable
import java.util.concurrent.Callable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import io.reactivex.ObservableSource

object EitherEmailToObservable: (Either<BasicError, out String>) -> ObservableSource<out String> {
    override fun invoke(either: Either<BasicError, out String>) = Observable.fromCallable(Callable { either.getOrThrow() })
}
