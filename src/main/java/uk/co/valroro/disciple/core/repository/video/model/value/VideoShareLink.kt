/*
 * Plain value holding a share URL, its post id and a code.
 */
package uk.co.valroro.disciple.core.repository.video.model.value

data class VideoShareLink(
        val url: String,
        val postId: Long,
        val code: String
)
