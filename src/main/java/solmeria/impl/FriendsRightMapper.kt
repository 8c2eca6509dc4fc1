/*
 * Wraps a successful friends FriendsDto unchanged in Either.Right, so it shares one Either type
 * with the paired error mapper.
 */
package solmeria.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsDto

object FriendsRightMapper : (FriendsDto) -> Either<BasicError, FriendsDto> {
    override fun invoke(it: FriendsDto): Either<BasicError, FriendsDto> {
        return Either.Right(it)
    }
}
