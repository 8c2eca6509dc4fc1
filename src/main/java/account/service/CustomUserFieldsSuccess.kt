/*
 * Wraps fetched custom user fields in Either.Right; getCustomUserFields pairs it with no error
 * mapper, so failures stay stream errors.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto

object CustomUserFieldsSuccess : (CustomUserFieldsDto) -> Either<BasicError, CustomUserFieldsDto> {
    override fun invoke(it: CustomUserFieldsDto): Either<BasicError, CustomUserFieldsDto> =
        Either.Right(it)
}
