/*
 * Turns a failed magic-link login into Left holding BasicError with code -1, the localized message
 * or an empty string, and the cause.
 */
package account.service

import session.network.SessionResponse
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object MagicLinkError : (Throwable) -> Either<BasicError, SessionResponse> {
    override fun invoke(it: Throwable): Either<BasicError, SessionResponse> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
