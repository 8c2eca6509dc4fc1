/*
 * Reports each Throwable to captureException, tagged with the broadcast activity class and the
 * stream-state subject label.
 */
package uk.co.valroro.domain.livechat

import uk.co.valroro.disciple.core.kernel.logger.captureException

@Suppress("unused")
object LiveStreamErrorReporter : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        captureException(ArtistBroadcastActivity2::class, it, "ArtistBroadcastActivity2#liveStreamStateSubject")
    }
}
