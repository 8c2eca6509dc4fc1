/*
 * Turns the Either from loadCustomUserFields into an Observable for flatMap: the callable runs
 * getOrThrow only when subscribed, so the field list is emitted and anything thrown surfaces as
 * onError instead of escaping the stream.
 */
package app.account2

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal val CustomFieldsMapper: (Either<BasicError, ArrayList<CustomUserField>>) -> ObservableSource<ArrayList<CustomUserField>> get() =
    { callback -> Observable.fromCallable(CustomFieldsEitherCallable(callback)) }

private class CustomFieldsEitherCallable(private val either: Either<BasicError, ArrayList<CustomUserField>>) : Callable<ArrayList<CustomUserField>> {
    override fun call() = either.getOrThrow()
}
