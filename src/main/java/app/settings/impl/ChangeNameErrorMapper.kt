/*
 * Turns any Throwable reaching the change-name stream into a Left BasicError with code -1, the
 * localized message or empty text, and the cause. This includes errors raised while its response
 * is being mapped.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto

object ChangeNameErrorMapper : (Throwable) -> Either<BasicError, ChangeDisplayNameResponseDto> {
    override fun invoke(throwable: Throwable): Either<BasicError, ChangeDisplayNameResponseDto> {
        val error = BasicError(-1, throwable.localizedMessage ?: "", throwable)
        return Either.Left(error)
    }
}
