/*
 * The map step for messagesNextPage: each MessagesResponseDto page is passed on unchanged in
 * Either.Right, and one stateless shared instance serves all calls.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

internal class MessagesNextPageSuccess : (MessagesResponseDto) -> Either<BasicError, MessagesResponseDto> {
    companion object {
        val instance = MessagesNextPageSuccess()
    }

    override fun invoke(dto: MessagesResponseDto): Either<BasicError, MessagesResponseDto> = Either.Right(dto)
}
