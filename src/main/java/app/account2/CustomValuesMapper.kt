/*
 * Same Either-to-Observable shape as AccountMapper, used after updateCustomUserValues;
 * fromCallable defers getOrThrow until subscription and turns any exception into onError, which
 * the ViewModel routes to customValuesError.
 */
package app.account2

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal val CustomValuesMapper: (Either<BasicError, Account>) -> ObservableSource<Account> get() =
    { callback -> Observable.fromCallable(CustomValuesEitherCallable(callback)) }

private class CustomValuesEitherCallable(private val either: Either<BasicError, Account>) : Callable<Account> {
    override fun call() = either.getOrThrow()
}
