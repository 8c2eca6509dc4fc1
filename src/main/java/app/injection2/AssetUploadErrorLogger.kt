/*
 * Reports errors from the asset-upload event stream through captureException, attributed to
 * CommentsFragmentV2 with a fixed label.
 */
package app.injection2

import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.domain.post.CommentsFragmentV2

internal object AssetUploadErrorLogger : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        CommentsFragmentV2::class.captureException(it, "CommentsFragmentV2VM#observeAssetUploads")
    }
}
