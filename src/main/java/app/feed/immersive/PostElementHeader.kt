/*
 * Header element of a post: optional text and image, plus video and access flags.
 */
package app.feed.immersive

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class PostElementHeader(
    override val postId: String,
    val headerText: String?,
    val headerImage: ImageFromApi?,
    val isVideo: Boolean,
    val isAllowed: Boolean,
) : WallItem(postId)
