/*
 * The onErrorReturn handler for conversationsNextPage: any Throwable becomes Either.Left of a
 * BasicError with code -1, its localized message or an empty string, and the throwable itself.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto

internal class ConversationsNextPageError : (Throwable) -> Either<BasicError, ConversationsDto> {
    companion object {
        val instance = ConversationsNextPageError()
    }

    override fun invoke(e: Throwable): Either<BasicError, ConversationsDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
