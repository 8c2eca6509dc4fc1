package app.settings.impl

import rh.t_2
import tg.e0_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Wraps the raw block-update result as Right without inspecting it.
 */
object UpdateBlocksSuccessMapper : (t_2<e0_2>) -> Either<BasicError, t_2<e0_2>> {

    override fun invoke(success: t_2<e0_2>): Either<BasicError, t_2<e0_2>> = Either.Right(success)

}
