/*
 * Adapts EventListEntry items for an endless list and picks a layout for each entry. The base
 * adapter is given an empty-list layout, a shimmer loader layout and two custom layouts, chosen
 * through EventTypeSelector. One EventTimeFormatter is shared by all event rows, and clicks pass
 * straight through as the listener.
 */
package app.events

import app.list.EndlessListAdapter
import app.list.ListViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry

class EventListAdapter(
    val eventTimeFactory: EventTimeFormatter,
    onClick: (EventListEntry, Int) -> Unit
) : EndlessListAdapter<EventListEntry>(
    emptyLayout = R.layout.empty_list_events to EventEntryViewHolder::class,
    loaderLayout = R.layout.shimmer_item_gigsevent to ListViewHolder::class,
    customItemType = EventTypeSelector,
    customLayouts = listOf(
        R.layout.item_gigsevent_future to EventViewHolder::class,
        R.layout.item_gigsevent_subtitle to EventHeaderViewHolder::class
    ),
    listener = onClick
) {

    init {
        isPlaceholderEnabled = false
    }

    /**
     * Event entries map to 0, and upcoming and past headers both map to 1, so the two header kinds
     * share one view type. The position argument is ignored.
     */
    object EventTypeSelector : Function2<Int, EventListEntry, Int> {
        override fun invoke(position: Int, element: EventListEntry): Int = when (element) {
            is EventListEntry.EventEntry -> 0
            is EventListEntry.UpcomingHeader -> 1
            is EventListEntry.PastHeader -> 1
        }

    }

    /**
     * Only EventViewHolder is given the formatter; every other holder is returned unchanged.
     */
    override fun onViewHolderCreated(newViewHolder: BaseEndlessListViewHolder<EventListEntry>): BaseEndlessListViewHolder<EventListEntry> {
        (newViewHolder as? EventViewHolder)?.timeFormatter = eventTimeFactory
        return newViewHolder
    }
}
