/*
 * Maps a failed password reset request to Left through toEitherBasicError, typed String like the
 * email that requestPasswordReset echoes.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError

object PasswordResetError : (Throwable) -> Either<BasicError, String> {
    override fun invoke(it: Throwable): Either<BasicError, String> =
        it.toEitherBasicError()
}
