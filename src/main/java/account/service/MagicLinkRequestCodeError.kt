/*
 * Handles only thrown errors from magicLinkRequestCode; non-successful responses are mapped to a
 * default BasicError in its map step instead.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object MagicLinkRequestCodeError : (Throwable) -> Either<BasicError, String> {
    override fun invoke(it: Throwable): Either<BasicError, String> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
