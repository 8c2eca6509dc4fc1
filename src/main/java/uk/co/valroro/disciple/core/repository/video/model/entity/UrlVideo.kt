/*
 * Adapts one URL string to the Video interface, and recomputes uri and videoFormat from url on
 * every access.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

data class UrlVideo(var _id: Long, val url: String) : Video {

    /**
     * Set once at construction, so later writes to the mutable _id do not change id.
     */
    override val id: String = _id.toString()

    override val uri: Uri
        get() = Uri.parse(url)

    override val videoFormat: VideoFormat
        get() = Video.getVideoFormat(url)

}
