package uk.co.valroro.domain.wall.addpost

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import java.util.concurrent.Callable

// Unwraps the result, throwing when it holds an error
internal class UpdatePostCallable<T>(private val either: Either<BasicError, T>) : Callable<T> {

    /**
     * Evaluated only when call() runs; an error held in the Either is thrown then.
     */
    override fun call(): T = either.getOrThrow()

}
