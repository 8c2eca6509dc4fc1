/*
 * Post element showing a single image from the API.
 */
package app.feed.immersive

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class PostElementImage(
    override val postId: String,
    val image: ImageFromApi,
) : WallItem(postId)
