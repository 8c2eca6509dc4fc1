/*
 * Gives the adapter one holder type whose binds it can call for any row kind; the entity type must
 * carry an id through WithEntityId, and the view state VS may arrive as null.
 */
package uk.co.valroro.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * Holder for every row kind of SectionedEndlessListAdapter; each bind is a no-op until a subclass
 * overrides the one its rows need.
 */
open class BaseEndlessListViewHolder2<T : WithEntityId, VS>(view: View) : RecyclerView.ViewHolder(view) {

    open fun bindCustomView(element: T, viewState: VS?) = Unit

    open fun bindHeaderView(viewState: VS?) = Unit

    open fun bindLoaderView() = Unit

    open fun bindErrorView() = Unit

    open fun bindFooterView() = Unit

    open fun bindEmptyView() = Unit
}
