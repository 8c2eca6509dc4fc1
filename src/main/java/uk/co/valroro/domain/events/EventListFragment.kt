/*
 * Abstract list screen for events that shows EventsViewModel.eventList through an
 * EventListAdapter. It asks the view model to refresh on every start. Error results are flagged on
 * the view model and still shown as a normal list. Each item click reaches eventSelected with a
 * numeric action code, which either navigates, changes the RSVP through the view model, or runs an
 * event button, possibly behind a paywall. The adapter must exist before the LiveData observer
 * fires, so onViewCreated assigns it first.
 */
package uk.co.valroro.domain.events

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import app.billing.SubscriptionPlan
import app.events.EventListAdapter
import app.events.EventTimeFormatter
import app.events.EventsViewModel
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import javax.inject.Provider
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp

abstract class EventListFragment : RecyclerFragment() {

    @Inject
    lateinit var viewModelProvider: Provider<EventsViewModel>
    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var navigationHandler: AppNavigator

    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    @Inject
    lateinit var eventTimeFactory: EventTimeFormatter

    private val premiumLauncher = fragmentPaywallNavigation()

    /**
     * Lazily creates or fetches the fragment-scoped EventsViewModel. The Provider is only called
     * when no instance exists yet, and first access must come after injection.
     */
    val parentViewModel by lazy { ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(EventsViewModel::class.java) }

    /**
     * Assigned in onViewCreated; calling showEventList before then throws because this property is
     * lateinit.
     */
    lateinit var adapter: EventListAdapter

    override fun getLayoutResId(): Int {
        return R.layout.fragment_events
    }

    private fun showEventImage(event: Event2) {
        // Prefers the "height_1024" version, falls back to the first image, and otherwise passes
        // an empty string. The gallery opens a one-item list at index 0.
        val imageSlideList = arrayListOf(event.imageVersions?.versions?.get("height_1024")?.baseUrl ?: event.imageVersions?.images?.firstOrNull()?.baseUrl ?: "")
        navigationHandler.openImageGallery(imageSlideList, 0, true)
    }

    private fun setRsvp(event: Event2, rsvp: EventRsvp) {
        parentViewModel.updateRsvp(event, rsvp)
    }

    fun showAttendingEvent(event: Event2) {
        // Nobody going means there is no member list to open, so the click does nothing.
        if (event.rsvpGoingUsersCount > 0) {
            navigationHandler.openEventMembers(event.id, getString(R.string.attending_event, event.title))
        }
    }

    fun showEventList(list: EndlessList<EventListEntry>) {
        setRefreshingValue(false)

        var listToShow = list

        // The error is reported to the view model, then unwrapped to Ready with the same entries
        // so that whatever already loaded stays visible.
        if (listToShow is EndlessList.Error) {
            parentViewModel.flagError()
            listToShow = EndlessList.Ready(listToShow.list) // show list without error
        }

        // Each event entry gets the current account's display name, or null when there is no
        // account. The repository is queried once per entry.
        listToShow.list.forEach {
            if (it is EventListEntry.EventEntry) {
                val account = accountRepository.latestUserInstance()
                it.userName = account?.displayName
            }
        }
        adapter.setList(listToShow)
    }

    override fun onStart() {
        super.onStart()
        // Every return to the foreground reloads, not only the first start.
        onReloadRequested()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = EventListAdapter(eventTimeFactory, ::eventSelected)
        recyclerView?.adapter = adapter

        parentViewModel.eventList.observe(viewLifecycleOwner, Observer {
            // Null emissions are skipped; the adapter keeps its previous list.
            showEventList(it ?: return@Observer)
        })
    }

    override fun createLayoutConfig(): ActionBarSettings {
        val ac = ActionBarSettings.createDefault(false)
        ac.leftIconMode = LeftIconMode.BACK
        ac.title = context?.getString(R.string.events)
        return ac
    }

    override fun onReloadRequested() {
        super.onReloadRequested()
        parentViewModel.refresh()
    }

    /**
     * Entries that are not events are ignored, as are codes outside 1 to 9. Codes 1 to 3 map to
     * button indexes 0 to 2.
     */
    fun eventSelected(entry: EventListEntry, action: Int) {
        if (entry !is EventListEntry.EventEntry) {
            return
        }
        val event = entry.event
        // action codes sent by the adapter
        when (action) {
            4 -> navigationHandler.openEventView(event.id)
            5 -> setRsvp(event, EventRsvp.going)
            6 -> setRsvp(event, EventRsvp.interested)
            7 -> setRsvp(event, EventRsvp.not_going)
            8 -> showAttendingEvent(event)
            9 -> showEventImage(event)
            1 -> handleButtonClick(event, 0)
            2 -> handleButtonClick(event, 1)
            3 -> handleButtonClick(event, 2)
        }
    }

    fun handleButtonClick(event: Event2, buttonNumber: Int) {
        // A code pointing past the event's buttons is ignored.
        val button = event.buttons.getOrNull(buttonNumber) ?: return
        if (button.premium) {
            // Premium is always added to the button's own plans; the set removes duplicates.
            val requiredPlans = (button.requiredPlans + SubscriptionPlan.premium).map { it.name }.toSet()
            premiumLauncher.launch(requiredPlans) { result ->
                if (result is PaywallNavigation.Result.Success) {
                    // On successful purchase the event view opens, not the button's URL; other
                    // results do nothing.
                    navigationHandler.openEventView(event.id)
                }
            }
        } else {
            buttonNavigation.navigate(button.url)
        }
    }

    /**
     * Hilt-enabled concrete subclass used as the injectable form of this screen.
     */
    @AndroidEntryPoint
    class EntryPoint : EventListFragmentBase()


}
