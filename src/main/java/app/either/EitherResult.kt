package app.either

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError

/**
 * Each item becomes a Right; a stream error becomes one Left and ends the stream.
 */
fun <T> Observable<T>.toEitherResult(): Observable<Either<BasicError, T>> =
    map<Either<BasicError, T>> { Either.Right(it) }
        .onErrorReturn { it.toEitherBasicError() }
