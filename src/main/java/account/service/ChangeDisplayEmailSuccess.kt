/*
 * Success mapper for changeDisplayEmail: wraps the response DTO unchanged in Either.Right, so
 * callers read a successful result from the right side.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto

object ChangeDisplayEmailSuccess : (ChangeEmailResponseDto) -> Either<BasicError, ChangeEmailResponseDto> {
    override fun invoke(it: ChangeEmailResponseDto): Either<BasicError, ChangeEmailResponseDto> =
        Either.Right(it)
}
