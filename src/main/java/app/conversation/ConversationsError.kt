/*
 * Handler for the onErrorReturn step of getConversations: wraps any Throwable as Either.Left of a
 * BasicError with code -1, its localized message (empty if null) and the cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto

internal class ConversationsError : (Throwable) -> Either<BasicError, ConversationsDto> {
    companion object {
        val instance = ConversationsError()
    }

    override fun invoke(e: Throwable): Either<BasicError, ConversationsDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
