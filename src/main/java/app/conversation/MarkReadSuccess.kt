/*
 * Passes the raw retrofit Response from markMessageRead into Either.Right unchanged, leaving the
 * status and body for the caller to inspect.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody
import retrofit2.Response

internal class MarkReadSuccess : (Response<ResponseBody>) -> Either<BasicError, Response<ResponseBody>> {
    companion object {
        val instance = MarkReadSuccess()
    }

    override fun invoke(dto: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(dto)
}
