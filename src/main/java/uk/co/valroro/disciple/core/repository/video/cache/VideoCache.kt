/*
 * Declares the video cache contract: turn a URL into a proxy URL, tell whether a video URL is
 * cached, and drive playback readiness through callbacks.
 */
package uk.co.valroro.disciple.core.repository.video.cache

import uk.co.valroro.disciple.core.repository.video.model.entity.Video

interface VideoCache {

    fun getProxyUrl(url: String): String

    fun isCached(videoUrl: String): Boolean

    fun playWhenReady(
            ready: Boolean,
            deferred: (Video) -> Unit,
            onCached: (Video, Boolean) -> Unit,
            onFailed: (Video) -> Unit,
            video: Video
    )
}
