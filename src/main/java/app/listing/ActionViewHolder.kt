/*
 * Row holder for an action entry in the listing: it shows the action's title and hides or shows
 * the see-all button from the element's enabled flag. Every tap on that button calls the
 * seeAllClick callback from the constructor.
 */
package app.listing

import android.view.View
import android.widget.TextView
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import view.setGone

class ActionViewHolder(val rootView: View, val seeAllClick: () -> Unit) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {
    private val label by lazy { rootView.findViewById<TextView>(uk.co.valroro.cvgnation.R.id.label)!! }
    private val seeAll by lazy { rootView.findViewById<View>(R.id.btnSeeAll)!! }
    /**
     * Reading seeAll here resolves the lazy lookup during construction, so a layout without
     * btnSeeAll fails at once through the !! check.
     */
    init {
        seeAll.onClick { seeAllClick() }
    }
    override fun bindCustomView(element: ListElement, v: Void?) {
        (element as? ListElement.ActionElement)?.let {
            label.text = it.title
            seeAll.setGone(!it.enabled)
        }
    }
}
