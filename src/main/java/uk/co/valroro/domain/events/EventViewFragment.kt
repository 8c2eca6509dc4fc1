/*
 * Shows the detail screen for one event. It reads an event id from the fragment arguments and gets
 * the event from a shared EventsViewModel, using a cached list entry if there is one and loading
 * it otherwise. It then binds the name, date, time, location, image, three link buttons and an
 * RSVP section onto views found by id. Call order matters: onCreate sets paywallNavigation and
 * eventId, then onViewCreated looks up every lateinit view in initViews before any observer or
 * load can call bindEvent. Both the detail stream and the RSVP result stream rebind the whole
 * screen and reattach every click listener.
 */
package uk.co.valroro.domain.events

import actionbar.ActionBarSettings
import actionbar.setActionBarState
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.billing.SubscriptionPlan
import app.events.EventTimeFormatter
import app.events.EventsViewModel
import app.image.ImageLoader
import app.image.ScaleType
import javax.inject.Inject
import javax.inject.Provider
import app.core.data.observeEvent
import app.menu.BaseFragment
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import paywall.PaywallNavigation
import app.theme.ColorRole
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import view.onClick

abstract class EventViewFragment : BaseFragment() {

    /**
     * Created from the hosting activity in onViewCreated, so showAttendees only works after that
     * point.
     */
    lateinit var navigationHandler: AppNavigator

    /**
     * initViews fills this with exactly three views in layout order, and bindEvent indexes 0 to 2
     * to match positions in event.buttons.
     */
    lateinit var eventButtons: List<TextView>

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var viewModelProvider: Provider<EventsViewModel>

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory

    /**
     * Built in onCreate and bound to this fragment; openEventButton needs it for premium buttons.
     */
    lateinit var paywallNavigation: PaywallNavigation

    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    @Inject
    lateinit var eventTimeFactory: EventTimeFormatter

    // Shared with the parent fragment when there is one
    private val viewModel by lazy {
        // The factory calls the injected Provider, so this first access must come after injection.
        // Otherwise the lateinit provider throws.
        ViewModelProvider(parentFragment ?: this, ViewModelFactory(viewModelProvider::get))
            .get(EventsViewModel::class.java)
    }

    /**
     * Takes an event, an ImageView to bind the image to and a callback to call upon onClick.
     */
    private fun bindEventImage(
        event: Event2,
        imageView: ImageView,
        callback: (Event2) -> (Unit)
    ) {
        val imageVersions = event.imageVersions
        // A null holder and an empty versions map both hide the image. The click listener is
        // attached only in the visible branch.
        if (imageVersions == null || imageVersions.versions.isEmpty()) {
            imageView.isVisible = false
        } else {
            //Load image background and add onClick listener
            imageView.isVisible = true
            ImageLoader.loadVersions(imageVersions, imageView, ScaleType.PLAIN)
            imageView.onClick { callback(event) }
        }
    }

    private fun bindEvent(event: Event2) {
        // Hides the RSVP spinner. This has an effect only while connected, because of the check in
        // setResponseProgress.
        setResponseProgress(false)
        progressBar.isVisible = false
        setResponseProgress(false)

        // Icon and text both depend on isOnline: online events get the camera icon and the
        // localized online string, and other events get the pin and venueAndLocation.
        locationIcon.setImageDrawable(getLocationIcon(event))
        val locationString = getLocationText(event)
        // Hides the whole location row when the text is blank, for example an in-person event with
        // an empty venue string.
        locationGroup.isVisible = locationString.isNotBlank()
        location.text = locationString
        applyLinkStyle(location)

        gigeventName.text = event.name
        // Stored for createLayoutConfig, which titles the action bar at the end of this method.
        eventName = event.name
        eventDescription.text = event.description
        val eventTime = eventTimeFactory.formatEventTime(event)
        val date = eventTime.day
        val time = eventTime.hour
        gigeventDate.text = date
        gigeventTime.text = time
        // The date is always set, but the time row is hidden when the formatter returns a null or
        // blank hour.
        gigeventTimeLayout.isVisible = time != null && time.isNotBlank()
        bindEventImage(event, eventImage, ::onImageClicked)
        buttonLayout.isVisible = true
        bindEventButtons(event, eventButtons)

        // Each listener passes its position. openEventButton skips positions that have no entry in
        // event.buttons, so with only one event button, taps on buttons 2 and 3 do nothing.
        eventButtons[0].setOnClickListener {
            openEventButton(event, 0)
        }

        eventButtons[1].setOnClickListener {
            openEventButton(event, 1)
        }

        eventButtons[2].setOnClickListener {
            openEventButton(event, 2)
        }

        // Shows the spinner, switches back to the idle layout, then asks the view model. The
        // screen refreshes when rsvpResult emits the updated event.
        goingButton.setOnClickListener {
            setResponseProgress(true)
            setChooseStateVisible(false)
            sendRsvp(event, EventRsvp.going)
        }

        interestedButton.setOnClickListener {
            setResponseProgress(true)
            setChooseStateVisible(false)
            sendRsvp(event, EventRsvp.interested)
        }

        notGoingButton.setOnClickListener {
            setResponseProgress(true)
            setChooseStateVisible(false)
            sendRsvp(event, EventRsvp.not_going)
        }

        // Switches from the idle RSVP layout to the three-choice layout.
        responseButton.setOnClickListener {
            setChooseStateVisible(true)
        }

        bindRsvpSection(
            event,
            idleStateLayout,
            friendAvatar1,
            friendAvatar2,
            friendsAssistants,
            textResponse,
            iconResponse,
            chooseStateLayout
        )

        // All three views open the members list, and showAttendees ignores taps while nobody is
        // going.
        friendAvatar1.setOnClickListener { showAttendees(event) }
        friendAvatar2.setOnClickListener { showAttendees(event) }
        friendsAssistants.setOnClickListener { showAttendees(event) }

        setActionBarState(createLayoutConfig())
    }

    private fun setChooseStateVisible(visible: Boolean) {
        idleStateLayout.isVisible = !visible
        chooseStateLayout.isVisible = visible
    }

    private fun setResponseProgress(isInProgress: Boolean) {
        // While offline, the response icon, text and spinner keep whatever visibility they had
        // before.
        if (ConnectivityChecker.isConnected(requireActivity())) {
            responseButtonProgress.isVisible = isInProgress
            iconResponse.isVisible = !isInProgress
            textResponse.isVisible = isInProgress.not()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigationHandler = AppNavigator.create(requireActivity())

        // Views must be looked up before the observers below are registered, because bindEvent
        // writes to them.
        initViews(view)
        applyScrollConfig()

        // Each emission carries a complete event, and the observer clears the spinner before
        // rebinding everything.
        viewModel.eventDetail.observeEvent(viewLifecycleOwner) {
            setResponseProgress(false)
            bindEvent(it)
        }

        viewModel.rsvpResult.observeEvent(viewLifecycleOwner) {
            setResponseProgress(false)
            bindEvent(it)
        }

        // The id is "-1" when the argument was missing (see onCreate). In that case the screen
        // backs out instead of loading.
        when (eventId) {
            "-1" -> requireActivity().onBackPressedDispatcher.onBackPressed()
            else -> loadEvent()
        }
    }

    private lateinit var gigeventTimeIcon: ImageView
    private lateinit var gigeventTimeLayout: ViewGroup
    private lateinit var gigeventDate: TextView
    private lateinit var eventDescription: TextView
    private lateinit var eventImage: ImageView
    private lateinit var buttonLayout: ViewGroup
    private lateinit var friendAvatar1: ImageView
    private lateinit var friendAvatar2: ImageView
    private lateinit var friendsAssistants: TextView
    private lateinit var responseButton: ViewGroup
    private lateinit var iconResponse: ImageView
    private lateinit var textResponse: TextView
    private lateinit var goingButton: CardView
    private lateinit var interestedButton: CardView
    private lateinit var notGoingButton: CardView
    private lateinit var goingButtonLayout: ViewGroup
    private lateinit var interestedButtonLayout: ViewGroup
    private lateinit var notGoingButtonLayout: ViewGroup
    private lateinit var responseButtonProgress: ProgressBar
    private lateinit var chooseStateLayout: ViewGroup
    private lateinit var idleStateLayout: ViewGroup

    override fun createLayoutConfig(): ActionBarSettings {
        // eventName is still "" until the first bindEvent, so any earlier call gets an empty
        // title.
        return ActionBarSettings.createBackTitled(eventName).apply {
            leftIconMode = LeftIconMode.BACK
        }
    }

    private fun openEventButton(event: Event2, index: Int) {
        // getOrNull makes an index beyond the event's button list a no-op.
        event.buttons.getOrNull(index)?.let { button ->
            if (button.premium) {
                // Example: requiredPlans [gold] gives the names {gold, premium}. If premium is
                // already required, the set keeps a single copy.
                val plans =
                    button.requiredPlans
                        .plus(SubscriptionPlan.premium)
                        .map { plan -> plan.name }
                        .toSet()
                paywallNavigation.launch(plans) { result ->
                    if (result is PaywallNavigation.Result.Success) {
                        // After a successful purchase, the event is reloaded so its state
                        // refreshes, and then the button URL is followed.
                        viewModel.loadEvent(eventId)
                        buttonNavigation.navigate(button.url)
                    }
                }
            } else {
                buttonNavigation.navigate(button.url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.fromFragment(this)
        // No arguments and a missing key both yield "-1", which onViewCreated treats as closing
        // the screen.
        eventId = arguments?.getString("EVENT_ID", "-1") ?: "-1"
    }

    private fun initViews(view: View) {
        eventButtons = listOf(
            view.requireViewById(R.id.event_button_1),
            view.requireViewById(R.id.event_button_2),
            view.requireViewById(R.id.event_button_3),
        )
        gigeventName = view.requireViewById(R.id.gigevent_name_detail)
        locationIcon = view.requireViewById(R.id.gigevent_location_ic_detail)
        locationGroup = view.requireViewById(R.id.event_location_group)
        location = view.requireViewById(R.id.gigevent_location_detail)
        gigeventTime = view.requireViewById(R.id.gigevent_time_detail)
        gigeventTimeIcon = view.requireViewById(R.id.gigevent_time_ic_detail)
        gigeventTimeLayout = view.requireViewById(R.id.gigevent_time_layout)
        gigeventDate = view.requireViewById(R.id.gigevent_date_detail)
        eventDescription = view.requireViewById(R.id.event_description_detail)
        eventImage = view.requireViewById(R.id.event_image)
        buttonLayout = view.requireViewById(R.id.event_button_layout_id_detail)
        progressBar = view.requireViewById(R.id.progress_bar)
        friendAvatar1 = view.requireViewById(R.id.friend_avatar_1)
        friendAvatar2 = view.requireViewById(R.id.friend_avatar_2)
        friendsAssistants = view.requireViewById(R.id.friends_names_assistants)
        responseButton = view.requireViewById(R.id.response_button)
        iconResponse = view.requireViewById(R.id.icon_response_state)
        textResponse = view.requireViewById(R.id.text_response_state)
        responseButtonProgress = view.requireViewById(R.id.response_button_progress)
        goingButton = view.requireViewById(R.id.rsvp_going_button)
        notGoingButton = view.requireViewById(R.id.rsvp_not_going_button)
        interestedButton = view.requireViewById(R.id.rsvp_interested_button)
        goingButtonLayout = view.requireViewById(R.id.rsvp_going_button_layout)
        notGoingButtonLayout = view.requireViewById(R.id.rsvp_not_going_button_layout)
        interestedButtonLayout = view.requireViewById(R.id.rsvp_interested_button_layout)
        chooseStateLayout = view.requireViewById(R.id.item_gigsevent_rsvp_buttons)
        // The idle RSVP layout starts hidden. setChooseStateVisible(false) shows it later, after
        // an RSVP choice.
        idleStateLayout = view.requireViewById<ViewGroup>(R.id.item_gigsevent_rsvp).apply { isVisible = false }
    }

    private fun loadEvent() {
        // A cached EventEntry is bound immediately. Any other entry type, or null, triggers a load
        // whose result arrives through eventDetail.
        when (val item = viewModel.findEntry(eventId)) {
            is EventListEntry.EventEntry -> bindEvent(item.event)
            else -> viewModel.loadEvent(eventId)
        }
    }

    private lateinit var gigeventName: TextView
    private lateinit var locationIcon: ImageView
    private lateinit var locationGroup: ViewGroup
    private lateinit var location: TextView
    private lateinit var gigeventTime: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_detail, container, false)
    }

    private fun getLocationText(event: Event2): String {
        return if (event.isOnline) getString(R.string.online) else event.venueAndLocation
    }

    private fun getLocationIcon(event: Event2): Drawable? {
        // requireView throws when there is no view; the only caller here is bindEvent, which runs
        // after the view exists.
        val context = requireView().context
        val icon =
            ContextCompat.getDrawable(context, if (event.isOnline) R.drawable.ic_camera_filled else R.drawable.ic_location)

        // The drawable is wrapped before tinting so the tint applies to the wrapped copy. A
        // missing drawable leaves the icon null.
        val wrappedDrawable = icon?.let {
            val tintColor = ColorRole.POST_DETAIL.colorInt(context)
            val wrapped = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrapped, tintColor)
            wrapped
        }

        return wrappedDrawable
    }

    private var eventId: String = "0"

    private fun onImageClicked(event: Event2) {
        // Uses the "height_1024" version's URL when there is one, and otherwise the first entry in
        // images.
        val url: String = event.imageVersions?.versions?.get("height_1024")?.baseUrl
            ?: event.imageVersions?.images!!.first().baseUrl
        // Opens a one-image gallery starting at index 0.
        AppNavigator.create(requireActivity()).openImageGallery(arrayListOf(url), 0, true)
    }

    private fun sendRsvp(event: Event2, rsvp: EventRsvp) {
        viewModel.updateRsvp(event, rsvp)
    }

    private fun showAttendees(event: Event2) {
        if (event.rsvpGoingUsersCount > 0) {
            // The members screen is keyed by the eventId field, and its title is built from
            // event.title.
            navigationHandler.openEventMembers(eventId, getString(R.string.attending_event, event.title))
        }
    }

    companion object {
        /**
         * Returns an arguments Bundle, not a fragment; the key must match the one read in
         * onCreate.
         */
        fun newInstance(eventId: String): Bundle {
            return Bundle().apply {
                putString("EVENT_ID", eventId)
            }
        }
    }

    private var eventName: String = ""

    /**
     * Emptied by clearViewCache, which onDestroyView calls after the superclass has torn down the
     * view.
     */
    private val viewCache = mutableMapOf<Int, View>()
    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun getSpanCount() = 0

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class EntryPoint : EventViewFragmentBase() {

        /**
         * A separate map from the outer class's cache, cleared whenever this class's view is
         * destroyed.
         */
        private val viewCache = mutableMapOf<Int, View>()
        override fun clearViewCache() {
            viewCache.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }
    }

}
