/*
 * Used in the map step of createMessage: each CreateMessageResponseDto is passed on untouched
 * inside Either.Right, and the single stateless instance is shared across calls.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto

internal class CreateMessageSuccess : (CreateMessageResponseDto) -> Either<BasicError, CreateMessageResponseDto> {
    companion object {
        val instance = CreateMessageSuccess()
    }

    override fun invoke(dto: CreateMessageResponseDto): Either<BasicError, CreateMessageResponseDto> = Either.Right(dto)
}
