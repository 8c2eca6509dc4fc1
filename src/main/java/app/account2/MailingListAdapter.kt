/*
 * Shows mailing items as tinted checkboxes in a RecyclerView and lets the user toggle each item's
 * optOut flag. ListAdapter diffs submitted lists with MailingDiffCallback, matching rows by id and
 * redrawing only when items differ by equals. The view holder writes checkbox changes straight
 * into the bound MailingItem, so the adapter's current list itself holds the user's choices.
 */
package app.account2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.styling.withAlpha
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem

class MailingListAdapter : ListAdapter<MailingItem, MailingListAdapter.MailingViewHolder>(MailingDiffCallback) {

    object MailingDiffCallback : DiffUtil.ItemCallback<MailingItem>() {
        override fun areContentsTheSame(oldItem: MailingItem, newItem: MailingItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: MailingItem, newItem: MailingItem): Boolean {
            return oldItem.id == newItem.id
        }
    }

    /**
     * Returns the id of every row as a string, whether or not its box is checked.
     */
    fun getAllIds() = currentList.map { it.id.toString() }

    override fun onBindViewHolder(holder: MailingViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MailingViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.mailing_list_element, parent, false))


    class MailingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val checkBox: CheckBox = itemView.findViewById(R.id.mailing_checkbox)!!

        // Runs once per holder, so the tint is not rebuilt on each bind; the negated attribute
        // matches the unchecked state, which is drawn in the detail color at 20% alpha.
        init {
            val context = itemView.context
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(
                ColorRole.POST_DETAIL.colorInt(context).withAlpha(0.2f),
                ColorRole.POST_TINT.colorInt(context))
            val colorStateList = ColorStateList(states, colors)
            checkBox.buttonTintList = colorStateList
        }

        fun bind(mailingItem: MailingItem) {
            // Detach the previous item's listener so a recycled view does not write into it
            checkBox.setOnCheckedChangeListener(null)
            // Set while no listener is attached, so rebinding does not write the value back into
            // the item.
            checkBox.isChecked = mailingItem.optOut
            checkBox.text = mailingItem.name
            checkBox.contentDescription = mailingItem.name
            checkBox.setOnCheckedChangeListener { button, isChecked ->
                onOptOutChanged(mailingItem, button, isChecked)
            }
        }

        private fun onOptOutChanged(mailingItem: MailingItem, button: CompoundButton, isChecked: Boolean) {
            mailingItem.optOut = isChecked
        }

    }
}
