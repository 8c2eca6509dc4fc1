/*
 * The onErrorReturn handler for getRequests: turns any Throwable into Either.Left of a BasicError
 * with code -1, its localized message or empty text, and the cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto

internal class RequestsError : (Throwable) -> Either<BasicError, RequestsResponseDto> {
    companion object {
        val instance = RequestsError()
    }

    override fun invoke(e: Throwable): Either<BasicError, RequestsResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
