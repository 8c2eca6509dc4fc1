package app.settings.impl

import retrofit2.Response
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Wraps the raw block-update result as Right without inspecting it.
 */
object UpdateBlocksSuccessMapper : (Response<ResponseBody>) -> Either<BasicError, Response<ResponseBody>> {

    override fun invoke(success: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(success)

}
