/*
 * Used by createAvatarRequest's onErrorReturn: every Throwable becomes Left with BasicError code
 * -1, its localized message (falling back to empty when null), and the cause.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto

object CreateAvatarError : (Throwable) -> Either<BasicError, CreateAvatarResponseDto> {
    override fun invoke(it: Throwable): Either<BasicError, CreateAvatarResponseDto> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
