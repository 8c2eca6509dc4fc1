/*
 * Passed to map in createAvatarRequest; returns the CreateAvatarResponseDto untouched inside
 * Either.Right, without checking its content.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto

object CreateAvatarSuccess : (CreateAvatarResponseDto) -> Either<BasicError, CreateAvatarResponseDto> {
    override fun invoke(it: CreateAvatarResponseDto): Either<BasicError, CreateAvatarResponseDto> =
        Either.Right(it)
}
