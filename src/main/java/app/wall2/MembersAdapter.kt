/*
 * Shows MemberItem entries in a RecyclerView, each in the same members item layout and bound by
 * WallItemViewHolder. setMembers replaces the whole list and redraws every row. lifecycleOwner and
 * memberCount only take effect on holders created or bound after they are set.
 */
package app.wall2

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import uk.co.valroro.cvgnation.R

class MembersAdapter(val clickListener: MembersClickListener) :
    RecyclerView.Adapter<WallItemViewHolder>() {

    /**
     * Read only in onCreateViewHolder, so holders created before this is set keep a null owner.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var memberCount: Int? = null

    private val members: MutableList<MemberItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallItemViewHolder {
        // Inflated against the parent, so the item layout's own layout params are applied.
        return WallItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.wall_widget_members_item, parent, false),
            lifecycleOwner, clickListener
        )
    }

    override fun onBindViewHolder(holder: WallItemViewHolder, position: Int) {
        // When memberCount is null the assignment is skipped, so a recycled holder keeps whatever
        // wallDetailStyle it had before.
        memberCount?.let {
            holder.wallDetailStyle = it
        }
        holder.bind(members[position])
    }

    override fun getItemCount(): Int = members.size

    fun setMembers(data: List<MemberItem>) {
        members.clear()
        members.addAll(data)
        notifyDataSetChanged()
    }
}
