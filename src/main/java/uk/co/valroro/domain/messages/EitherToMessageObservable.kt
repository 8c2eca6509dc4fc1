/*
 * Turns one Either into an Observable for flatMap. Observable.fromCallable runs
 * EitherToMessageCallable on subscription and emits its single message, then completes. If the
 * callable throws, the exception is delivered as onError.
 */
package uk.co.valroro.domain.messages

import io.reactivex.Observable
import io.reactivex.ObservableSource

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

object EitherToMessageObservable :
    (Either<BasicError, ConversationMessage>) -> ObservableSource<out ConversationMessage> {
    override fun invoke(
        either: Either<BasicError, ConversationMessage>
    ): ObservableSource<out ConversationMessage> {
        return Observable.fromCallable(EitherToMessageCallable(either))
    }
}
