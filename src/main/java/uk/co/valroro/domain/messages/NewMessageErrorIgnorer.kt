package uk.co.valroro.domain.messages

/**
 * Given as onError so that a stream failure does not raise an unhandled error.
 */
object NewMessageErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // errors of the new-message stream are ignored
    }
}
