/*
 * Error-level Timber logger whose text includes the message id given at construction.
 */
package uk.co.valroro.domain.messages

import timber.log.Timber

class MarkReadErrorLogger(private val messageId: String) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error, "markMessageRead($messageId) failed")
    }
}
