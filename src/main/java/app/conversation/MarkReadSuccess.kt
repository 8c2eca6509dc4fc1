package app.conversation

import rh.t_2
import tg.e0_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Wraps the mark-read response unchanged as a Right; the single instance is shared across calls.
 */
internal class MarkReadSuccess : (t_2<e0_2>) -> Either<BasicError, t_2<e0_2>> {
    companion object {
        val instance = MarkReadSuccess()
    }

    override fun invoke(dto: t_2<e0_2>): Either<BasicError, t_2<e0_2>> = Either.Right(dto)
}
