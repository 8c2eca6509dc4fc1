/*
 * Wraps a retrieved notification-blocks response unchanged in a Right, pairing with
 * NotificationBlocksErrorMapper so the stream emits one Either type.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto

object NotificationBlocksSuccessMapper : (NotificationBlocksResponseDto) -> Either<BasicError, NotificationBlocksResponseDto> {

    override fun invoke(success: NotificationBlocksResponseDto): Either<BasicError, NotificationBlocksResponseDto> = Either.Right(success)

}
