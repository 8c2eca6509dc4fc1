/*
 * Builds the list row on the holder's view; onStart and onStop here only pass on to
 * ListViewHolder's versions, for subclasses to extend.
 */
package widgetlist

import recycler.ListViewHolder

/**
 * A list row that presents the widget of [viewHolder]; subclasses act when the row starts and stops.
 */
open class WidgetPresenter(val viewHolder: WidgetHolder) : ListViewHolder(viewHolder.getView()) {

    override fun onStart() = super.onStart()

    override fun onStop() = super.onStop()
}
