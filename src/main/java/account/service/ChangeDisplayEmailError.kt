/*
 * Error handler for changeDisplayEmail's onErrorReturn: any Throwable becomes a Left through the
 * toEitherBasicError extension, typed for ChangeEmailResponseDto.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto

object ChangeDisplayEmailError : (Throwable) -> Either<BasicError, ChangeEmailResponseDto> {
    override fun invoke(it: Throwable): Either<BasicError, ChangeEmailResponseDto> =
        it.toEitherBasicError()
}
