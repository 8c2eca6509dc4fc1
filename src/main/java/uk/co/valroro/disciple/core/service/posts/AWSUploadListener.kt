/*
 * Callback that receives upload progress as a Double each time it changes.
 */
package uk.co.valroro.disciple.core.service.posts

interface AWSUploadListener {
    fun onProgressChange(progress: Double)
}
