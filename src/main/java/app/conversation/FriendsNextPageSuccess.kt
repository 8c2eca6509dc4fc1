/*
 * The map step for friendsNextPage: each FriendsListResponseDto page is returned unchanged inside
 * Either.Right, and the stateless singleton instance is shared by every call.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto

internal class FriendsNextPageSuccess : (FriendsListResponseDto) -> Either<BasicError, FriendsListResponseDto> {
    companion object {
        val instance = FriendsNextPageSuccess()
    }

    override fun invoke(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> = Either.Right(dto)
}
