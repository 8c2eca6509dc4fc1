/*
 * Holds one Either and unwraps it with getOrThrow only when call runs. EitherToMessageObservable
 * uses this, so a throw surfaces inside Rx as an error signal.
 */
package uk.co.valroro.domain.messages

import java.util.concurrent.Callable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

class EitherToMessageCallable(private val either: Either<BasicError, ConversationMessage>) :
    Callable<ConversationMessage> {
    override fun call(): ConversationMessage {
        return either.getOrThrow()
    }
}
