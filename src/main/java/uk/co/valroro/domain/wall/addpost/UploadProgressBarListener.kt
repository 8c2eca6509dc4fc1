/*
 * Copies each reported upload progress value, unscaled, into the progress of the fragment's
 * loader.
 */
package uk.co.valroro.domain.wall.addpost

import uk.co.valroro.disciple.core.service.upload.UploadProgressListener

internal class UploadProgressBarListener(private val fragment: PostOnWallFragment) : UploadProgressListener {

    override fun onProgressChange(progress: Int) {
        fragment.loader.progress = progress
    }
}
