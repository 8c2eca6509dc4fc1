/*
 * Listener that ignores every upload progress value it receives and keeps no state.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.service.upload.UploadProgressListener

class AddCommentProgressListener : UploadProgressListener {
    override fun onProgressChange(progress: Int) {
        // do nothing
    }
}
