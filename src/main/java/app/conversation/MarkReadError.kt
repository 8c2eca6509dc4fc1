package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2

/**
 * Maps a failed mark-read request to a Left so the failure arrives as a value in the stream.
 */
internal class MarkReadError : (Throwable) -> Either<BasicError, t_2<e0_2>> {
    companion object {
        val instance = MarkReadError()
    }

    /**
     * Code is always -1; a null message becomes empty, and the throwable is kept.
     */
    override fun invoke(e: Throwable): Either<BasicError, t_2<e0_2>> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
