/*
 * Turns a failed friends request's Throwable into an Either.Left that carries a BasicError.
 */
package solmeria.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsDto

object FriendsErrorMapper : (Throwable) -> Either<BasicError, FriendsDto> {
    override fun invoke(it: Throwable): Either<BasicError, FriendsDto> {
        // The code is always -1, and a null localizedMessage becomes an empty string.
        return Either.Left(BasicError(-1, it.localizedMessage ?: "", it))
    }
}
