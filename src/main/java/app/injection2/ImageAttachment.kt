/*
 * Image attachment that reports the Photo media type and shows its file URI as a thumbnail, loaded
 * by Glide into the container's thumb ImageView.
 */
package app.injection2

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import ui.AnalyticsEvents
import uk.co.valroro.cvgnation.R

open class ImageAttachment(val fileUri: Uri, val fileName: String) : Attachment {

    override val mediaType: AnalyticsEvents.MediaType2
        get() = AnalyticsEvents.MediaType2.Photo

    override fun bindThumb(mediaThumb: ViewGroup) {
        // Does nothing when the container lacks the thumb view; otherwise it makes the view
        // visible before loading.
        val imageView = mediaThumb.findViewById<ImageView>(R.id.add_comment_media_thumb_image)?:return
        imageView.visibility = View.VISIBLE
        Glide.with(imageView.context).load(fileUri).into(imageView)
    }
}
