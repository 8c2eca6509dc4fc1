/*
 * Converts a logout failure into a Left through the toEitherBasicError extension, typed with
 * String to match logout's Right.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError

object LogoutError : (Throwable) -> Either<BasicError, String> {
    override fun invoke(it: Throwable): Either<BasicError, String> =
        it.toEitherBasicError()
}
