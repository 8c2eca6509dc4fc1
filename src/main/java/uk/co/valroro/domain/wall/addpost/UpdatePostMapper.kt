package uk.co.valroro.domain.wall.addpost

import fe.o_2
import fe.r_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse

/**
 * Turns an update result into an r_2 via o_2.W, so a held error is thrown rather than returned.
 */
internal object UpdatePostMapper : (Either<BasicError, UpdatePostResponse>) -> r_2<out UpdatePostResponse> {

    /**
     * Unwrapping is deferred to the callable, so construction never throws here.
     */
    override fun invoke(it: Either<BasicError, UpdatePostResponse>) = o_2.W(UpdatePostCallable(it))

}
