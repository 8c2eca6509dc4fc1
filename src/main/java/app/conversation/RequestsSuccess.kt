/*
 * The map step for getRequests: each RequestsResponseDto is put into Either.Right unchanged;
 * having no state, one shared instance is reused for every call.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto

internal class RequestsSuccess : (RequestsResponseDto) -> Either<BasicError, RequestsResponseDto> {
    companion object {
        val instance = RequestsSuccess()
    }

    override fun invoke(dto: RequestsResponseDto): Either<BasicError, RequestsResponseDto> = Either.Right(dto)
}
