/*
 * Used by friendsNextPage to turn an upstream error into Either.Left of a BasicError with code -1,
 * the localized message (empty if absent), and the throwable.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto

internal class FriendsNextPageError : (Throwable) -> Either<BasicError, FriendsListResponseDto> {
    companion object {
        val instance = FriendsNextPageError()
    }

    override fun invoke(e: Throwable): Either<BasicError, FriendsListResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
