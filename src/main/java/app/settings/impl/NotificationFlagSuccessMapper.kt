/*
 * Passes the raw notification-flag HTTP response through unchanged as a Right, whatever its status
 * code.
 */
package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody
import retrofit2.Response

object NotificationFlagSuccessMapper : (Response<ResponseBody>) -> Either<BasicError, Response<ResponseBody>> {

    override fun invoke(success: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(success)

}
