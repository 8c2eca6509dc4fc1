/*
 * Binds a group search result to its name and its membership type text, and reports taps with the
 * last bound Group. The tap handler is set once in init and reads boundItem when tapped; only a
 * GroupElement updates the views.
 */
package app.listing

import android.view.View
import android.widget.TextView
import app.clicks.binder
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.localizedValue

class GroupViewHolder(val rootView: View, val viewClick: (Group) -> Unit) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {

    private var boundItem: ListElement.GroupElement? = null

    private val label: TextView by lazy { rootView.findViewById<TextView>(R.id.label)!! }
    private val type: TextView by lazy { rootView.findViewById<TextView>(R.id.type)!! }

    init {

        rootView binder {
            boundItem?.let {
                viewClick(it.group)
            }
        }
    }

    override fun bindCustomView(item: ListElement, payload: Void?) {
        bindItem(item as ListElement, payload as Void?)
    }

    fun bindItem(element: ListElement, payload: Void?) {
        if (element is ListElement.GroupElement) {
            boundItem = element
            label.text = element.group.name
            // A null membershipType or a null localized value sets the text to null, which clears
            // whatever a recycled row showed.
            type.text = element.group.membershipType?.localizedValue()?.let { type.context.getString(it) }
        }
    }
}
