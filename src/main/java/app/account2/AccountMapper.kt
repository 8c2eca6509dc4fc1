/*
 * Turns an Either from the account repository into an Observable that emits the Account, or errors
 * with whatever getOrThrow throws, so it can be passed straight to flatMap.
 */
package app.account2

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal val AccountMapper: (Either<BasicError, Account>) -> ObservableSource<Account> get() =
    { callback -> Observable.fromCallable(AccountEitherCallable(callback)) }

private class AccountEitherCallable(private val either: Either<BasicError, Account>) : Callable<Account> {
    override fun call() = either.getOrThrow()
}
