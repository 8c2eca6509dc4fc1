/*
 * Used by messagesNextPage to replace an upstream error with Either.Left of a BasicError holding
 * code -1, the localized message or empty text, and the throwable.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

internal class MessagesNextPageError : (Throwable) -> Either<BasicError, MessagesResponseDto> {
    companion object {
        val instance = MessagesNextPageError()
    }

    override fun invoke(e: Throwable): Either<BasicError, MessagesResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
