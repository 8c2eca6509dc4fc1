/*
 * The map step for conversationsNextPage: puts each ConversationsDto into Either.Right unchanged,
 * and the shared instance is reused because the class holds no state.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto

internal class ConversationsNextPageSuccess : (ConversationsDto) -> Either<BasicError, ConversationsDto> {
    companion object {
        val instance = ConversationsNextPageSuccess()
    }

    override fun invoke(dto: ConversationsDto): Either<BasicError, ConversationsDto> = Either.Right(dto)
}
