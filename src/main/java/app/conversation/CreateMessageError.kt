/*
 * Turns a failure of createMessage into Either.Left of a BasicError with code -1, the throwable's
 * localized message (empty when null), and the throwable as cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto

internal class CreateMessageError : (Throwable) -> Either<BasicError, CreateMessageResponseDto> {
    companion object {
        val instance = CreateMessageError()
    }

    override fun invoke(e: Throwable): Either<BasicError, CreateMessageResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
