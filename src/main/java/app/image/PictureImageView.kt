/*
 * Glide helpers on ImageView and String receivers. The two picture helpers ask Glide for a Picture
 * and pass tintColor under PictureTranscoder.tintOption. They start the request with submit()
 * instead of binding it to a view, so results arrive in listener callbacks. Those callbacks are
 * moved to the main thread before they touch views or callers. loadPicture sets the picture on
 * image itself, while loadPictureCallback leaves that to readyCallback.
 */
package app.image

import android.content.Context
import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Plain load with Glide defaults, no crop or transition.
 */
fun ImageView.loadUrlIntoView(url: String) {
    Glide
        .with(context)
        .load(url)
        .into(this)
}

/**
 * Same request as loadUrlIntoView plus a centre crop; no asBitmap call is made.
 */
fun ImageView.loadAsBitmap(url: String) {
    Glide
        .with(context)
        .load(url)
        .centerCrop()
        .into(this)
}

/**
 * The receiver string is the model passed to load(). onResourceReady and onLoadFailed run on
 * image's UI thread, after the drawable is set or after the failure.
 */
fun String.loadPicture(
        context: Context,
        tintColor: Int,
        image: ImageView,
        onResourceReady: () -> Unit = {},
        onLoadFailed: () -> Unit = {}
) {
    Glide.with(context)
            .`as`(Picture::class.java)
            .set(PictureTranscoder.tintOption, tintColor)
            .listener(object : RequestListener<Picture?> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Picture?>,
                        isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still deliver the failure to the submitted
                    // target.
                    image.post { onLoadFailed() }
                    return false
                }

                override fun onResourceReady(
                        resource: Picture,
                        model: Any,
                        target: Target<Picture?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                ): Boolean {
                    // PictureDrawable wraps the Picture so the ImageView can draw it.
                    image.post {
                        image.setImageDrawable(PictureDrawable(resource))
                        onResourceReady()
                    }
                    return false
                }
            })
            .load(this)
            .submit()
}

/**
 * Reports the Picture, or null on failure, to readyCallback on the main looper, since there is no
 * view to post through.
 */
fun String.loadPictureCallback(
        context: Context,
        tintColor: Int,
        readyCallback: (Picture?) -> Unit
) {
    Glide
            .with(context)
            .`as`(Picture::class.java)
            .set(PictureTranscoder.tintOption, tintColor)
            .listener(object : RequestListener<Picture?> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Picture?>,
                        isFirstResource: Boolean
                ): Boolean {
                    Handler(Looper.getMainLooper()).post { readyCallback(null) }
                    return false
                }

                override fun onResourceReady(
                        resource: Picture,
                        model: Any,
                        target: Target<Picture?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                ): Boolean {
                    Handler(Looper.getMainLooper()).post { readyCallback(resource) }
                    return false
                }
            })
            .load(this)
            .submit()
}
