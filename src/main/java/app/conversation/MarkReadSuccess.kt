package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2

/**
 * Wraps the mark-read response unchanged as a Right; the single instance is shared across calls.
 */
internal class MarkReadSuccess : (t_2<e0_2>) -> Either<BasicError, t_2<e0_2>> {
    companion object {
        val instance = MarkReadSuccess()
    }

    override fun invoke(dto: t_2<e0_2>): Either<BasicError, t_2<e0_2>> = Either.Right(dto)
}
