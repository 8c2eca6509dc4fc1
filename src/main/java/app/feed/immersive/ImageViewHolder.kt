/*
 * Binds one post image into its row and passes row taps to the callback given when the holder is
 * made.
 */
package app.feed.immersive

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/** One image of a post in the immersive pager; a tap on it goes to [onClick]. */
class ImageViewHolder(itemView: View, private val onClick: () -> Unit) : RecyclerView.ViewHolder(itemView) {

    /**
     * The !! makes a layout that lacks either view fail when the holder is built, not at bind.
     */
    private val image = itemView.findViewById<ImageView>(R.id.image)!!
    private val loader = itemView.findViewById<View>(R.id.imageLoader)!!

    init {
        // Set once here, because the callback takes no position and so never needs rebinding.
        itemView.setOnClickListener { onClick() }
    }

    fun onBind(image: ImageFromApi) = AccountInfo.loadImage(this.image, image, loader)
}
