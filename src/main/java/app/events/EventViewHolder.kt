/*
 * Shows one EventEntry as a row in an endless event list and reports taps to the onClick callback
 * along with an integer action code. The init block wires every listener once; each listener reads
 * whichever entry the last bind stored, so taps before the first bind are ignored. bind stores the
 * entry, then fills the title, RSVP section, action buttons, time, date, image and location. The
 * RSVP flow goes as follows: the response button opens the choose layout, picking an option closes
 * it and shows the progress spinner, and the callback receives the matching code. timeFormatter
 * has to be assigned before bind runs, or the date and time views are left untouched.
 */
package app.events

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import app.card.setStrokeEnabled
import app.image.ImageLoader
import app.image.ScaleType
import app.network.redirect.ConnectivityChecker
import com.google.android.material.card.MaterialCardView
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry.EventEntry
import uk.co.valroro.domain.events.applyLinkStyle
import uk.co.valroro.domain.events.bindEventButtons
import uk.co.valroro.domain.events.bindRsvpSection

class EventViewHolder(root: View, onClick: (EventEntry, Int) -> Unit) : BaseEndlessListViewHolder<EventEntry>(root, onClick) {

    private val rootView: View = root

    /**
     * Each view is looked up lazily with requireViewById, so a missing id throws on first access.
     * Because the init block touches most of these views, most lookups happen during construction.
     */
    val gigeventDayOfWeek by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_dayofweek)
    }

    val gigeventDayOfMonth by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_dayofmonth)
    }

    val gigeventMonth by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_month)
    }

    val gigeventName by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_name)
    }

    val eventLocationGroup by lazy {
        rootView.requireViewById<Group>(R.id.event_location_group)
    }

    val location by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_location)
    }

    val gigeventTime by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_time)
    }

    val gigeventTimeGroup by lazy {
        rootView.requireViewById<Group>(R.id.event_time_group)
    }

    val gigeventDate by lazy {
        rootView.requireViewById<TextView>(R.id.gigevent_date)
    }

    val gigeventImage by lazy {
        rootView.requireViewById<ImageView>(R.id.gigevent_image)
    }

    val gigeventCalendar by lazy {
        rootView.requireViewById<View>(R.id.event_item_calendar)
    }

    val gigeventCardView by lazy {
        rootView.requireViewById<MaterialCardView>(R.id.event_card_view)
    }

    val itemGigseventRsvp by lazy {
        rootView.requireViewById<ViewGroup>(R.id.item_gigsevent_rsvp)
    }

    val itemGigseventRsvpButtons by lazy {
        rootView.requireViewById<ViewGroup>(R.id.item_gigsevent_rsvp_buttons)
    }

    val friendAvatar1 by lazy {
        rootView.requireViewById<ImageView>(R.id.friend_avatar_1)
    }
    val friendAvatar2 by lazy {
        rootView.requireViewById<ImageView>(R.id.friend_avatar_2)
    }

    val friendsAssistants by lazy {
        rootView.requireViewById<TextView>(R.id.friends_names_assistants)
    }

    val responseButton by lazy {
        rootView.requireViewById<ViewGroup>(R.id.response_button)
    }

    val iconResponse by lazy {
        rootView.requireViewById<ImageView>(R.id.icon_response_state)
    }

    val textResponse by lazy {
        rootView.requireViewById<TextView>(R.id.text_response_state)
    }

    val responseButtonProgress by lazy {
        rootView.requireViewById<ProgressBar>(R.id.response_button_progress)
    }

    val goingButton by lazy {
        rootView.requireViewById<CardView>(R.id.rsvp_going_button)
    }

    val interestedButton by lazy {
        rootView.requireViewById<CardView>(R.id.rsvp_interested_button)
    }

    val notGoingButton by lazy {
        rootView.requireViewById<CardView>(R.id.rsvp_not_going_button)
    }

    /**
     * This resolves the same view id as itemGigseventRsvpButtons, under the name that
     * setChooseStateVisible uses.
     */
    val chooseStateLayout by lazy {
        rootView.requireViewById<ViewGroup>(R.id.item_gigsevent_rsvp_buttons)
    }

    /**
     * This resolves the same view id as itemGigseventRsvp, so bindRsvpSection and the idle/choose
     * toggle act on one view.
     */
    val idleStateLayout by lazy {
        rootView.requireViewById<ViewGroup>(R.id.item_gigsevent_rsvp)
    }

    val buttonsLayout by lazy {
        rootView.requireViewById<View>(R.id.event_button_layout_id)
    }

    val onlineBadge by lazy {
        rootView.requireViewById<ViewGroup>(R.id.event_online_badge)
    }

    val buttonViews by lazy {
        listOf(
            rootView.requireViewById<TextView>(R.id.event_button_1),
            rootView.requireViewById<TextView>(R.id.event_button_2),
            rootView.requireViewById<TextView>(R.id.event_button_3)
        )
    }

    /**
     * It is null until the first bind, and every listener checks it. A recycled holder reports
     * taps for the entry bound most recently.
     */
    private var entry: EventEntry? = null

    /**
     * When this is null, bind skips the time, date and weekday texts, so those views keep whatever
     * text they already had.
     */
    var timeFormatter: EventTimeFormatter? = null

    init {
        root.setOnClickListener {
            // The property is copied into a local so the null check and the callback use the same
            // value.
            val entry = this.entry
            if (entry != null) {
                onClick.invoke(entry, VIEW_CLICK)
            }
        }
        buttonViews[0].setOnClickListener { entry?.let { onClick(it, BUTTON_CLICK_1) } }
        buttonViews[1].setOnClickListener { entry?.let { onClick(it, BUTTON_CLICK_2) } }
        buttonViews[2].setOnClickListener { entry?.let { onClick(it, BUTTON_CLICK_3) } }
        // The choose layout closes even when no entry is bound. The spinner and the callback only
        // happen when an entry is present.
        goingButton.setOnClickListener {
            setChooseStateVisible(false)
            entry?.let {
                setLoadingState(true)
                onClick(it, BUTTON_GOING)
            }
        }
        notGoingButton.setOnClickListener {
            setChooseStateVisible(false)
            entry?.let {
                setLoadingState(true)
                onClick(it, BUTTON_NOT_GOING)
            }
        }
        interestedButton.setOnClickListener {
            setChooseStateVisible(false)
            entry?.let {
                setLoadingState(true)
                onClick(it, BUTTON_INTERESTED)
            }
        }
        // This only changes local visibility and sends no callback. The callback fires when one of
        // the three response buttons is tapped.
        responseButton.setOnClickListener {
            setChooseStateVisible(true)
        }
        // The names text and both avatars all report the same code, 8, so the callback cannot tell
        // them apart.
        friendsAssistants.setOnClickListener {
            entry?.let {
                onClick(it, EVENT_ASSISTANTS_CLICK)
            }
        }
        friendAvatar1.setOnClickListener {
            entry?.let {
                onClick(it, EVENT_ASSISTANTS_CLICK)
            }
        }
        friendAvatar2.setOnClickListener {
            entry?.let {
                onClick(it, EVENT_ASSISTANTS_CLICK)
            }
        }
        gigeventImage.setOnClickListener {
            entry?.let { onClick(it, OPEN_MEDIA_CLICK) }
        }
    }

    override fun bind(element: EventEntry) {
        entry = element

        val event = element.event
        // This clears any spinner left by an earlier RSVP tap on this recycled view. It only takes
        // effect while connected; see setLoadingState.
        setLoadingState(false)
        gigeventName.text = event.name

        bindRsvpSection(
            event,
            itemGigseventRsvp,
            friendAvatar1,
            friendAvatar2,
            friendsAssistants,
            textResponse,
            iconResponse,
            itemGigseventRsvpButtons
        )

        bindEventButtons(event, buttonViews)

        // The buttons row is hidden when the event has no buttons, no matter what bindEventButtons
        // did to the individual views.
        buttonsLayout.isVisible = event.buttons.isNotEmpty()

        timeFormatter?.formatEventTimeShort(event)?.let {
            // The time group shows only when hour has non-whitespace content. For example, a null
            // hour or "  " hides it, while "20:00" shows it.
            gigeventTimeGroup.isVisible = it.hour.isNullOrBlank().not()
            gigeventTime.text = it.hour
            gigeventDate.text = it.day
        }

        bindDates(event)
        bindImage(event)
        bindLocation(event)
    }

    fun bindDates(event: Event2) {
        // When formatDate returns null, the three date texts keep their previous values.
        timeFormatter?.formatDate(event)?.let { dateInfo ->
            gigeventDayOfWeek.text = dateInfo.weekday
            gigeventDayOfMonth.text = dateInfo.day
            gigeventMonth.text = dateInfo.month
        }
    }

    fun bindImage(event: Event2) {
        val imageVersions = event.imageVersions
        // If image versions are present, the image replaces the calendar block and the card stroke
        // is turned off. If not, the calendar shows inside a stroked card.
        if (imageVersions != null) {
            gigeventImage.isVisible = true
            gigeventCalendar.isVisible = false
            gigeventCardView.setStrokeEnabled(false)
            ImageLoader.loadVersions(imageVersions, gigeventImage, ScaleType.PLAIN)
        } else {
            gigeventImage.isVisible = false
            gigeventCalendar.isVisible = true
            gigeventCardView.setStrokeEnabled(true)
        }
    }

    fun bindLocation(event: Event2) {
        val venueAndLocation = event.venueAndLocation
        onlineBadge.isVisible = event.isOnline
        // The location shows only for offline events with non-blank text. For example, isOnline
        // false with venue "  " hides the group, and isOnline true hides it whatever the venue is.
        eventLocationGroup.isVisible = !event.isOnline && venueAndLocation != null && venueAndLocation.isNotBlank()
        // The text and link style are applied only to offline events. Online rows keep the old
        // text, but it stays hidden because the group is hidden.
        if (!event.isOnline) {
            location.text = venueAndLocation
            applyLinkStyle(location)
        }
    }

    /**
     * The idle and choose layouts are always set to opposite visibilities, so exactly one of the
     * two is shown.
     */
    fun setChooseStateVisible(visible: Boolean) {
        if (visible) {
            idleStateLayout.isVisible = false
            chooseStateLayout.isVisible = true
        } else {
            idleStateLayout.isVisible = true
            chooseStateLayout.isVisible = false
        }
    }

    fun setLoadingState(loading: Boolean) {
        val context = rootView.context
        // When offline, this call changes nothing, so the spinner, icon and text keep their
        // current visibility. That is true both after an RSVP tap and after the reset in bind.
        if (ConnectivityChecker.isConnected(context)) {
            responseButtonProgress.isVisible = loading
            iconResponse.isVisible = !loading
            textResponse.isVisible = !loading
        }
    }

    companion object {
        // Action codes passed to the click callback
        const val BUTTON_CLICK_1 = 1
        const val BUTTON_CLICK_2 = 2
        const val BUTTON_CLICK_3 = 3
        const val VIEW_CLICK = 4
        const val BUTTON_GOING = 5
        const val BUTTON_INTERESTED = 6
        const val BUTTON_NOT_GOING = 7
        const val EVENT_ASSISTANTS_CLICK = 8
        const val OPEN_MEDIA_CLICK = 9
    }

}
