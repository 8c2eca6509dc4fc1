/*
 * Binds a section header row in the members list, choosing its title string by which header object
 * it receives.
 */
package app.members

import android.view.View
import android.widget.TextView
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R

class HeaderViewHolder(root: View,
                       onClick: (ListItem, action: Int) -> Unit
) : BaseEndlessListViewHolder<ListItem>(root, onClick) {

    private val view: View = root
    private val title: TextView by lazy { view.findViewById<TextView>(R.id.title) as TextView }

    override fun bind(element: ListItem) {
        super.bind(element)

        // Any other ListItem leaves the title text unchanged, so a reused header keeps whatever
        // title it showed before.
        if (element is ListItem.MembersHeader) {
            title.text = title.context.getString(R.string.members_header)
        } else if (element is ListItem.RequestHeader) {
            title.text = title.context.getString(R.string.request_to_join_header)
        }
    }
}
