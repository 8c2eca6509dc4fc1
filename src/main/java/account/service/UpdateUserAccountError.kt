/*
 * onErrorReturn handler for updateUserAccount: wraps the Throwable in BasicError with code -1 and
 * its localized message, substituting an empty string when that is null.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto

object UpdateUserAccountError : (Throwable) -> Either<BasicError, AccountResponseDto> {
    override fun invoke(it: Throwable): Either<BasicError, AccountResponseDto> =
        Either.Left(
            BasicError(
                -1,
                it.localizedMessage ?: "",
                it
            )
        )
}
