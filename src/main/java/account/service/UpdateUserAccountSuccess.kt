/*
 * Wraps the AccountResponseDto returned after an account update in Either.Right, leaving it
 * unchanged, for updateUserAccount's map step.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto

object UpdateUserAccountSuccess : (AccountResponseDto) -> Either<BasicError, AccountResponseDto> {
    override fun invoke(it: AccountResponseDto): Either<BasicError, AccountResponseDto> =
        Either.Right(it)
}
