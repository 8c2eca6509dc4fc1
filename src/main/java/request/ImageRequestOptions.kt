/*
 * Keeps the Glide request options for avatars in one place.
 */
package request

import com.bumptech.glide.request.RequestOptions

/**
 * The Glide options an avatar is shown with: cropped to a circle, as ImageLoader shows avatars.
 */
object ImageRequestOptions {
    fun defaultOptions(): RequestOptions = RequestOptions.circleCropTransform()
}
