/*
 * EndlessListAdapter builds GroupViewHolder rows from item_group_select and binds them. This
 * adapter then marks each row as selected by comparing its group's key with the key of the group
 * given to setSelectedGroup.
 */
package groupselect

import android.view.View
import android.widget.TextView
import app.list.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Group

/** The groups the member may post to, one row each; the group the composer had is marked. */
class GroupSelectAdapter(onGroupSelected: (Group, Int) -> Unit) : EndlessListAdapter<Group>(
    customLayouts = listOf(R.layout.item_group_select to GroupViewHolder::class),
    listener = onGroupSelected
) {
    private var selectedGroup: Group? = null

    /**
     * This only affects rows bound afterwards, because nothing is notified; rows already on screen
     * keep their selected state until they are rebound.
     */
    fun setSelectedGroup(group: Group?) {
        selectedGroup = group
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as? GroupViewHolder)?.itemView?.isSelected = filteredList.list.getOrNull(position)?.key == selectedGroup?.key
    }

    class GroupViewHolder(root: View, listener: (Group, Int) -> Unit) : BaseEndlessListViewHolder<Group>(root, listener) {
        override fun bind(element: Group) {
            itemView.requireViewById<TextView>(R.id.group_select_name).text = element.name
            // bindingAdapterPosition is read inside the listener, so it gives the row's position
            // at click time rather than at bind time.
            itemView.setOnClickListener { listener(element, bindingAdapterPosition) }
        }
    }
}
