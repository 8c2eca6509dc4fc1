/*
 * Shows navigation sections in a RecyclerView list. ListAdapter diffs each submitted list with
 * SectionDiffCallback and calls onBindViewHolder for changed rows. Each holder is built once with
 * the click callback and then rebound to different SectionDto values. The holder passes the
 * section it last bound back through onClick.
 */
package app.list

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.service.config.dto.SectionDto

class NavigationDrawerAdapter(private val onClick: (SectionDto) -> Unit) :
        ListAdapter<SectionDto, NavigationDrawerAdapter.SectionViewHolder>(SectionDiffCallback.instance) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.navigation_drawer_list_element,
                parent, false)

        return SectionViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class SectionViewHolder(containerView: View, private val onClick: (SectionDto) -> Unit) : RecyclerView.ViewHolder(containerView) {
        /**
         * Stays null until the first bind, so a click before binding does nothing.
         */
        private var section: SectionDto? = null
        private val titleView: TextView? = containerView.findViewById(R.id.nav_element_title)
        private val alertView: TextView? = containerView.findViewById(R.id.nav_element_extra_alert)

        init {
            containerView.setOnClickListener {
                // Reads section at click time, so a recycled holder reports the item it is
                // currently bound to.
                section?.let { onClick.invoke(it) }
            }
        }

        fun bind(item: SectionDto) {
            this.section = item
            titleView?.text = item.title
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize(item))
            // Every view property is reset on each bind because holders are reused for other
            // sections.
            titleView?.visibility = View.VISIBLE
            // A null, empty or whitespace-only alert hides the alert view entirely.
            alertView?.visibility = if(!item.alertMessage.isNullOrBlank()) View.VISIBLE else View.GONE
            alertView?.text = item.alertMessage
        }

        private fun getTitleTextSize(dto: SectionDto): Float {
            // Only a section that is both a wall and the artist default wall uses
            // navbar_artist_item. All other sections use navbar_item.
            return if (dto.isWall && dto.artistDefaultWall) {
                itemView.context.resources.getDimension(R.dimen.navbar_artist_item)
            } else {
                itemView.context.resources.getDimension(R.dimen.navbar_item)
            }
        }
    }

    private class SectionDiffCallback : DiffUtil.ItemCallback<SectionDto>() {
        override fun areItemsTheSame(oldItem: SectionDto, newItem: SectionDto): Boolean {
            // Identity is full == equality, so any change in a field that equals compares turns
            // the row into a remove and insert.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: SectionDto, newItem: SectionDto): Boolean {
            // Rows counted as the same are redrawn only when their title changes.
            return oldItem.title == newItem.title
        }

        companion object {
            val instance = SectionDiffCallback()
        }
    }
}
