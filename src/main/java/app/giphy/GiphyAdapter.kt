/*
 * Keeps the list handed to setList and, as each row is shown, loads that GIF's thumbnail and sets
 * its tap handler.
 */
package app.giphy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

/**
 * The GIF picker's grid: one picture a GIF. A tap hands the GIF and its picture view (for the
 * shared-element transition) to [onItemClick].
 */
class GiphyAdapter(private val onItemClick: (GifResult, View) -> Unit) : RecyclerView.Adapter<GiphyAdapter.ViewHolder>() {

    private var items: List<GifResult> = emptyList()

    /**
     * Each call redraws the whole grid, as no change between the old list and the new one is
     * worked out.
     */
    fun setList(list: List<GifResult>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_giphy, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gif = items[position]
        ImageLoader.loadUrl(holder.image, gif.thumbnail ?: "")
        // Set on every bind because holders are reused, so the listener has to capture the GIF now
        // at this position rather than the first one bound.
        holder.image.setOnClickListener { onItemClick(gif, holder.image) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! fails when the holder is made if the layout lacks the view.
         */
        val image: ImageView = view.findViewById<ImageView>(R.id.giphy_image)!!
    }
}
