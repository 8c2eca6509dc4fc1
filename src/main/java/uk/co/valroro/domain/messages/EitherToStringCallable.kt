/*
 * String counterpart of the message callable: call unwraps the held Either with getOrThrow, so any
 * throw happens only when call runs.
 */
package uk.co.valroro.domain.messages

import java.util.concurrent.Callable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class EitherToStringCallable(private val either: Either<BasicError, String>) : Callable<String> {
    override fun call(): String {
        return either.getOrThrow()
    }
}
