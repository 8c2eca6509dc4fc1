/*
 * Row holder for section headers in the events list, setting the subtitle to the upcoming or past
 * label by header type.
 */
package app.events

import android.view.View
import android.widget.TextView

import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry

class EventHeaderViewHolder(private val rootView: View, onClick: (EventListEntry, Int) -> Unit) : BaseEndlessListViewHolder<EventListEntry>(rootView,onClick) {
    /**
     * Looked up once on first access; requireViewById throws if the layout lacks event_subtitle.
     */
    val eventSubtitle by lazy { rootView.requireViewById<TextView>(R.id.event_subtitle) }
    override fun bind(element: EventListEntry) {
        // Entries that are neither header type leave the subtitle holding whatever text it had
        // before.
        if(element is EventListEntry.UpcomingHeader) eventSubtitle.setText(uk.co.valroro.cvgnation.R.string.upcoming_events)
        else if(element is EventListEntry.PastHeader) eventSubtitle.setText(uk.co.valroro.cvgnation.R.string.past_events)
    }
}
