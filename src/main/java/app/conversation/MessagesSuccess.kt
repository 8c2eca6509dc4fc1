/*
 * Wraps each MessagesResponseDto emitted by getMessages in Either.Right without change; the class
 * is stateless, so its single instance is reused.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

internal class MessagesSuccess : (MessagesResponseDto) -> Either<BasicError, MessagesResponseDto> {
    companion object {
        val instance = MessagesSuccess()
    }

    override fun invoke(dto: MessagesResponseDto): Either<BasicError, MessagesResponseDto> = Either.Right(dto)
}
