/*
 * Wraps each FriendsListResponseDto from getFriends in Either.Right with no change; the class
 * keeps no state, so one shared instance is enough.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto

internal class FriendsSuccess : (FriendsListResponseDto) -> Either<BasicError, FriendsListResponseDto> {
    companion object {
        val instance = FriendsSuccess()
    }

    override fun invoke(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> = Either.Right(dto)
}
