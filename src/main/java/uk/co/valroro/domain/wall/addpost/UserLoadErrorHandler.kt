/*
 * Reports a failure through captureException, tagged with PostOnWallFragment's class and a
 * loadUser label, and does not rethrow it.
 */
package uk.co.valroro.domain.wall.addpost

import uk.co.valroro.disciple.core.kernel.logger.captureException

internal object UserLoadErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        captureException(PostOnWallFragment::class, it, "PostOnWallFragment#loadUser")
    }

}
