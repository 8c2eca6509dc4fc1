/*
 * Turns any Throwable from the notification-blocks retrieval stream into a Left BasicError. The
 * error carries code -1, the localized message or empty text, and the original throwable.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto

object NotificationBlocksErrorMapper : (Throwable) -> Either<BasicError, NotificationBlocksResponseDto> {

    override fun invoke(throwable: Throwable): Either<BasicError, NotificationBlocksResponseDto> {
        val error = BasicError(-1, throwable.localizedMessage ?: "", throwable)
        return Either.Left(error)
    }

}
