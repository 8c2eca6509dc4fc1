/*
 * Picks one version of an image by the screen's height and loads it into a view, showing a loader
 * view while the choice is made.
 */
package app.feed.immersive

import android.view.View
import android.widget.ImageView
import app.image.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/** Loads the pictures of the immersive pager's elements. */
internal object AccountInfo {

    /** Shows the version of [image] that fits the screen's height in [view]; [loader] shows until a version is chosen. */
    fun loadImage(view: ImageView, image: ImageFromApi, loader: View) {
        loader.visibility = View.VISIBLE
        // The target is the screen's height, not the view's, so every image in the pager gets the
        // same choice whatever the view's layout.
        val version = ImageLoader.selectVersionForHeight(view.context, image.versions, ImageLoader.getScreenHeight(view.context).toFloat())
        // Nothing is loaded when no version is chosen or the version has no base URL, and the
        // loader is hidden either way.
        version?.baseUrl?.let { ImageLoader.loadUrl(view, it) }
        loader.visibility = View.GONE
    }
}
