/*
 * Wraps each FriendsListResponseDto from searchFriendsByName in Either.Right unchanged, mirroring
 * FriendsSuccess but giving search results their own handler pair.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto

internal class SearchFriendsSuccess : (FriendsListResponseDto) -> Either<BasicError, FriendsListResponseDto> {
    companion object {
        val instance = SearchFriendsSuccess()
    }

    override fun invoke(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> = Either.Right(dto)
}
