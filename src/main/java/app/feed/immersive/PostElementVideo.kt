/*
 * Post element carrying the video to play for its post.
 */
package app.feed.immersive

import uk.co.valroro.disciple.core.kernel.model.entity.Video

data class PostElementVideo(
    override val postId: String,
    val video: Video,
) : WallItem(postId)
