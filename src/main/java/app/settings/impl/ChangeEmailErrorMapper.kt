/*
 * Turns any Throwable from the change-email stream into a Left holding a BasicError. The error
 * carries code -1, the throwable's localized message or empty text, and the throwable itself.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto

object ChangeEmailErrorMapper : (Throwable) -> Either<BasicError, ChangeEmailResponseDto> {
    override fun invoke(throwable: Throwable): Either<BasicError, ChangeEmailResponseDto> {
        val error = BasicError(-1, throwable.localizedMessage ?: "", throwable)
        return Either.Left(error)
    }
}
