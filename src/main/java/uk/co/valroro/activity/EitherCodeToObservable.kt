/*
 * Turns a code-login Either into an Observable of the authentication token so it can be used in
 * flatMap.
 */
package uk.co.valroro.activity

import auth.AuthenticationToken
import io.reactivex.Observable
import java.util.concurrent.Callable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import io.reactivex.ObservableSource

object EitherCodeToObservable : (Either<BasicError, out AuthenticationToken>) -> ObservableSource<out AuthenticationToken> {
    override fun invoke(either: Either<BasicError, out AuthenticationToken>): ObservableSource<out AuthenticationToken> {
        // fromCallable runs getOrThrow only on subscription, and a throw becomes onError rather
        // than an emitted token.
        return Observable.fromCallable(Callable { either.getOrThrow() })
    }
}
