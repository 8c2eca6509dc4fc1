/*
 * Passes the SessionResponse from a magic-link login through unchanged as Either.Right, for
 * magicLinkLogin's map step.
 */
package account.service

import session.network.SessionResponse
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object MagicLinkSuccess : (SessionResponse) -> Either<BasicError, SessionResponse> {
    override fun invoke(it: SessionResponse): Either<BasicError, SessionResponse> =
        Either.Right(it)
}
