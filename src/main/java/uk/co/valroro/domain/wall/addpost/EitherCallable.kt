package uk.co.valroro.domain.wall.addpost

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import java.util.concurrent.Callable

// Unwraps the result, throwing when it holds an error
internal class EitherCallable<T>(private val either: Either<BasicError, T>) : Callable<T> {

    /**
     * Evaluated each time call() runs, so a failed Either surfaces as an exception from the
     * caller, not here.
     */
    override fun call(): T = either.getOrThrow()

}
