package app.wall.model

/**
 * Data needed to open a video post
 *
 * @param [postId] post id containing video media
 * @param [videoId] id of video media
 * @param [liked] boolean that represent if the video has been liked or not
 */
data class VideoOpenData(
    val postId: String,
    val videoId: String,
    val liked: Boolean
)
