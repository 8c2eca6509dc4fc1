/*
 * Rx onError handler that passes each Throwable to captureException with ViewModelMessages and a
 * messagesData tag.
 */
package uk.co.valroro.domain.messages

import uk.co.valroro.disciple.core.kernel.logger.captureException

object MessagesDataErrorReporter : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        captureException(ViewModelMessages::class, error, "ViewModelMessages#messagesData")
    }
}
