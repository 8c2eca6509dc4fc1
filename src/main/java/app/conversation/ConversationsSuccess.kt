/*
 * Wraps each ConversationsDto emitted by getConversations in Either.Right without changing it;
 * being stateless, one shared instance serves every call.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto

internal class ConversationsSuccess : (ConversationsDto) -> Either<BasicError, ConversationsDto> {
    companion object {
        val instance = ConversationsSuccess()
    }

    override fun invoke(dto: ConversationsDto): Either<BasicError, ConversationsDto> = Either.Right(dto)
}
