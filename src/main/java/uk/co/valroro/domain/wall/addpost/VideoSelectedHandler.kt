/*
 * On video selection, sets the fragment's media type to Video and then adds or replaces a
 * live-stream preview item for the video.
 */
package uk.co.valroro.domain.wall.addpost

import app.wall.PreviewItem
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto

internal class VideoSelectedHandler(private val fragment: PostOnWallFragment) : (String?, String?) -> Unit {

    override fun invoke(video: String?, extra: String?) {
        fragment.setMediaType(PostRequestOptionsDto.MediaType.Video)
        // A null video still changes the media type but adds no preview, and extra is never used.
        video?.also { fragment.mediaAdapter.addOrReplaceItem(PreviewItem.LiveStreamItem(it)) }
    }
}
