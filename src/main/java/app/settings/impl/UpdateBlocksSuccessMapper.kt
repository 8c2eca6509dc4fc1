package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2

/**
 * Wraps the raw block-update result as Right without inspecting it.
 */
object UpdateBlocksSuccessMapper : (t_2<e0_2>) -> Either<BasicError, t_2<e0_2>> {

    override fun invoke(success: t_2<e0_2>): Either<BasicError, t_2<e0_2>> = Either.Right(success)

}
