/*
 * Handler for the onErrorReturn step of getMessages: wraps any Throwable as Either.Left of a
 * BasicError with code -1, its localized message (empty if null), and the cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

internal class MessagesError : (Throwable) -> Either<BasicError, MessagesResponseDto> {
    companion object {
        val instance = MessagesError()
    }

    override fun invoke(e: Throwable): Either<BasicError, MessagesResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
