/*
 * Logs each Throwable at error level through Timber, tagged getConversation.
 */
package uk.co.valroro.domain.messages

import timber.log.Timber

object GetConversationErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error, "getConversation")
    }
}
