package account.service

import session.network.e_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * A magic link login failure becomes a Left with code -1 and an empty message if null.
 */
object MagicLinkError : (Throwable) -> Either<BasicError, e_2> {
    override fun invoke(it: Throwable): Either<BasicError, e_2> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
