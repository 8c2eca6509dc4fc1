/*
 * Builds a one-item Observable per Either for flatMap. fromCallable runs EitherToStringCallable on
 * subscription and emits its String then completes, or signals onError if it throws.
 */
package uk.co.valroro.domain.messages

import io.reactivex.Observable
import io.reactivex.ObservableSource

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object EitherToStringObservable : (Either<BasicError, String>) -> ObservableSource<out String> {
    override fun invoke(either: Either<BasicError, String>): ObservableSource<out String> {
        return Observable.fromCallable(EitherToStringCallable(either))
    }
}
