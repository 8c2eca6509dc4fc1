/*
 * Wraps a successful change-email response unchanged in a Right, so it shares one Either stream
 * type with ChangeEmailErrorMapper's Left.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto

object ChangeEmailSuccessMapper : (ChangeEmailResponseDto) -> Either<BasicError, ChangeEmailResponseDto> {
    override fun invoke(success: ChangeEmailResponseDto): Either<BasicError, ChangeEmailResponseDto> =
            Either.Right(success)
}
