/*
 * Turns any Throwable from the notification-blocks update stream into a Left BasicError with code
 * -1, the localized message or empty text, and the cause.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody
import retrofit2.Response

object UpdateBlocksErrorMapper : (Throwable) -> Either<BasicError, Response<ResponseBody>> {

    override fun invoke(throwable: Throwable): Either<BasicError, Response<ResponseBody>> {
        val error = BasicError(-1, throwable.localizedMessage ?: "", throwable)
        return Either.Left(error)
    }

}
