/*
 * Error callback that reports the throwable through captureException, labelled with the view
 * model's album fetch.
 */
package music.ui

import uk.co.valroro.disciple.core.kernel.logger.captureException

class SentryErrorReporter : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        MusicTrackViewModel::class.captureException(it, "MusicTrackActivityViewModel#getAlbum")
    }
}
