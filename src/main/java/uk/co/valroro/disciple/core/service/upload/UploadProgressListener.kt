/*
 * Receives upload progress as an integer through a single callback.
 */
package uk.co.valroro.disciple.core.service.upload

interface UploadProgressListener {
    fun onProgressChange(progress: Int)
}
