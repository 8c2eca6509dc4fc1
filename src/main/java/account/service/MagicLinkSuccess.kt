package account.service

import session.network.e_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Success mapper for magicLinkLogin: wraps the session result in Right.
 */
object MagicLinkSuccess : (e_2) -> Either<BasicError, e_2> {
    override fun invoke(it: e_2): Either<BasicError, e_2> =
        Either.Right(it)
}
