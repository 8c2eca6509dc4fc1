/*
 * Row holder for a hashtag search result: it shows the tag text and a formatted post count. Taps
 * on the row call viewClick with the hashtag from the last bind.
 */
package app.listing

import android.view.View
import android.widget.TextView
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

class HashtagElementViewHolder(val rootView: View, val viewClick: (HashtagItem) -> Unit) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {

    private val label by lazy { rootView.findViewById<TextView>(R.id.label)!! }
    private val count by lazy { rootView.findViewById<TextView>(R.id.count)!! }

    /**
     * Set on each bind and read by the click listener registered once in init; a null value means
     * no bind yet, so clicks are ignored.
     */
    private var boundHashtag: ListElement.HashtagElement? = null

    init {
        rootView.onClick {
            boundHashtag?.let { viewClick(it.hashtagItem) }
        }
    }

    override fun bindCustomView(element: ListElement, v: Void?) {
        (element as? ListElement.HashtagElement)?.let {
            boundHashtag = it
            label.text = it.hashtagItem.text
            // The count is formatted through the number_of_posts string resource, so the wording
            // and plural form come from resources.
            count.text = count.context.getString(R.string.number_of_posts, it.hashtagItem.count)
        }
    }

}
