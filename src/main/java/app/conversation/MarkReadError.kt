/*
 * The onErrorReturn handler for markMessageRead: any Throwable becomes Either.Left of a BasicError
 * with code -1, the localized message or empty text, and the cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody
import retrofit2.Response

internal class MarkReadError : (Throwable) -> Either<BasicError, Response<ResponseBody>> {
    companion object {
        val instance = MarkReadError()
    }

    override fun invoke(e: Throwable): Either<BasicError, Response<ResponseBody>> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
