/*
 * Reports errors from the comments-screen elements subscription through captureException,
 * attributed to CommentsFragmentV2 with a fixed label.
 */
package app.injection2

import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.domain.post.CommentsFragmentV2

internal object LoadingEventsErrorLogger : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        CommentsFragmentV2::class.captureException(it, "CommentsFragmentV2VM#observeLoadingEvents")
    }
}
