/*
 * Lists archive search results: positions holding an ArchiveElement use the article layout and an
 * ArticleViewHolder wired to articleClick, while every other element uses the header layout and a
 * LabelViewHolder. The view type is the layout resource id itself, so the same ids are matched in
 * createCustomViewHolder and inflated directly in inflateCustomItemLayout.
 */
package app.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.archive.domain.ArchiveItem

class ArticleSearchAdapter(
    private val articleClick: (ArchiveItem) -> Unit
) : SectionedEndlessListAdapter<ListElement, Void>(
    itemLayout = R.layout.item_search_header,
    loaderLayout = R.layout.shimmer_item_friends_and_followings,
    emptyLayout = R.layout.item_search_member
) {
    private val articleLayout = R.layout.item_search_article
    private val headerLayout = R.layout.item_search_header

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ListElement, Void> = when (viewType) {
        articleLayout -> ArticleViewHolder(view, articleClick)
        else -> LabelViewHolder(view)
    }

    /**
     * Any element that is not an ArchiveElement maps to the header layout, so it reaches the
     * LabelViewHolder branch of createCustomViewHolder.
     */
    override fun getItemLayout(position: Int): Int = when (items[position]) {
        is ListElement.ArchiveElement -> articleLayout
        else -> headerLayout
    }

    /**
     * attachToRoot is false, so the view comes back unattached and the parent only supplies its
     * layout parameters.
     */
    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View =
            LayoutInflater.from(context).inflate(viewType, parent, false)
}
