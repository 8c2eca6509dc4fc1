/*
 * Row holder for individual event entries in the endless list; its bind ignores the entry and
 * leaves the row's views as inflated.
 */
package app.events

import android.view.View

import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry

class EventEntryViewHolder(root: View, onClick: (EventListEntry, Int) -> Unit) : BaseEndlessListViewHolder<EventListEntry>(root,onClick) {
    override fun bind(element: EventListEntry) {}
}
