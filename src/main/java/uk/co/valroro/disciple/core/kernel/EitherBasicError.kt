package uk.co.valroro.disciple.core.kernel

import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Wraps this throwable as a Left holding its BasicError.
 */
fun <R> Throwable.toEitherBasicError(): Either<BasicError, R> = Either.Left(toBasicError())
