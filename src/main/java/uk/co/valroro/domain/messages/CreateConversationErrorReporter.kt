/*
 * Rx onError handler that passes each Throwable to captureException with ViewModelMessages and a
 * createConversation tag.
 */
package uk.co.valroro.domain.messages

import uk.co.valroro.disciple.core.kernel.logger.captureException

object CreateConversationErrorReporter : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        captureException(ViewModelMessages::class, error, "ViewModelMessages#createConversation")
    }
}
