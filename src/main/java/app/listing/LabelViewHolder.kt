/*
 * Row holder for a section header with a title and an optional subtitle. Other element types are
 * ignored when bound.
 */
package app.listing

import android.view.View
import android.widget.TextView
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import view.setGone

class LabelViewHolder(val rootView: View) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {
    private val label by lazy { rootView.findViewById<TextView>(uk.co.valroro.cvgnation.R.id.label)!! }
    private val labelSubtitle by lazy { rootView.findViewById<TextView>(uk.co.valroro.cvgnation.R.id.label_subtitle)!! }
    override fun bindCustomView(element: ListElement, v: Void?) {
        (element as? ListElement.HeaderElement)?.let {
            // A null subtitle hides its view; the text is still assigned, so a reused row cannot
            // keep an old subtitle.
            labelSubtitle.setGone(it.subtitle == null)
            label.text = it.title
            labelSubtitle.text = it.subtitle
        }
    }
}
