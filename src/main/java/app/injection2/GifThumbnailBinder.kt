/*
 * Binds a chosen GIF into a comment attachment thumbnail and reports GIF as the attachment's media
 * type.
 */
package app.injection2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ui.AnalyticsEvents
import app.image.ImageLoader
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

class GifThumbnailBinder(val gifResult: GifResult) : Attachment {

    override val mediaType: AnalyticsEvents.MediaType2 get() = AnalyticsEvents.MediaType2.GIF

    override fun bindThumb(mediaThumb: ViewGroup) {
        val imageView: ImageView? = mediaThumb.findViewById(R.id.add_comment_gif_image)
        // Thumbnail layouts without the GIF image view are left untouched.
        imageView ?: return
        imageView.visibility = View.VISIBLE
        // A result with no image URL loads an empty string rather than skipping the load.
        ImageLoader.loadUrl(imageView, gifResult.image ?: "")
    }
}
