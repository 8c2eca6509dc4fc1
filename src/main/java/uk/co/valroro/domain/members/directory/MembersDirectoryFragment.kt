/*
 * Pages the member list into a RecyclerView. onCreate asks the view model for the first page.
 * Scrolling near the end asks for the next page, once per row count. onReloadRequested starts
 * again from the first page, and it also runs when the filters screen returns. Every emitted list
 * replaces the adapter's rows and ends the refresh indicator. Conversation and userId events open
 * a chat or a profile.
 */
package uk.co.valroro.domain.members.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import actionbar.ActionBarSettings
import app.core.data.observeEvent
import app.members.directory.MemberDirectoryAdapter
import app.members.directory.MemberDirectoryViewModel
import app.members.directory.MemberListItem
import app.members.filters.FiltersStore
import app.members.filters.createFiltersNavigation
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import app.ui.window.BaseViewModelFactory
import javax.inject.Inject
import javax.inject.Provider
import ui.observers.createObserver
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.domain.members.filters.FiltersNavigation

/**
 * The members directory: the members that the filters of [FiltersStore] select, a page at a time,
 * under the search's description. The filters button opens the filters screen and a change there
 * loads the list again; a member opens their profile, and a friend's message button their
 * conversation.
 */
abstract class MembersDirectoryFragment : RecyclerFragment() {

    /**
     * A Provider rather than an instance, so BaseViewModelFactory builds a view model only when
     * ViewModelProvider has none stored for this fragment.
     */
    @Inject lateinit var viewModelProvider: Provider<MemberDirectoryViewModel>
    @Inject lateinit var navigationHandler: AppNavigator
    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var filtersDataSource: FiltersStore

    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this, BaseViewModelFactory(viewModelProvider::get)).get(MemberDirectoryViewModel::class.java)
    }

    private lateinit var filtersNavigation: FiltersNavigation

    /**
     * Dropped in onDestroyView so that the fragment keeps no adapter, which is tied to
     * viewLifecycleOwner, past the life of its view.
     */
    private var adapter: MemberDirectoryAdapter? = null

    /** The number of rows when the next page was asked for; no other page is asked for until it changes. */
    private var requestedAt = -1

    override fun getLayoutResId(): Int = R.layout.fragment_members_directory

    override fun createLayoutConfig(): ActionBarSettings = ActionBarSettings.MemberDirectory(requireContext())

    override fun createLayoutManager() = LinearLayoutManager(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the filters screen's result before the fragment starts, as results require.
        filtersNavigation = createFiltersNavigation()
        // Loaded in onCreate rather than in onCreateView, so returning from the back stack with a
        // rebuilt view does not reload the list.
        viewModel.loadFirstPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
            val adapter = MemberDirectoryAdapter(viewLifecycleOwner, ::openProfile) { viewModel.startConversation(it.key) }
            this.adapter = adapter
            recyclerView?.adapter = adapter

            view.findViewById<View>(R.id.btnFilters)!!.setOnClickListener {
                filtersNavigation.launchFilters { onReloadRequested() }
            }
            // The badge is redrawn on each list, because a new list may follow a filter change
            // made on the filters screen.
            viewModel.members.observe(viewLifecycleOwner) { items ->
                adapter.submitList(items)
                setRefreshing(false)
                showFiltersCount(view)
            }
            viewModel.conversation.observeEvent(viewLifecycleOwner) { conversation ->
                navigationHandler.openChat(conversation.id.toLong(), conversation.othersText)
            }
            // A conversation that could not be started leaves the member's profile to open.
            viewModel.userId.observeEvent(viewLifecycleOwner) { openProfile(it) }
            createObserver(null, activity?.findViewById(R.id.error_snackbar)).observePipe(viewLifecycleOwner, viewModel)
            showFiltersCount(view)
        }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    /**
     * itemCount is the number of rows already shown. Example: with 20 rows, the first call asks
     * for a page and sets requestedAt to 20. Further scroll callbacks at 20 rows do nothing until
     * the new page raises the count to 40. A missing adapter or an empty list asks for nothing.
     */
    override fun onNearEndReached() {
        val count = adapter?.itemCount ?: return
        if (count > 0 && count != requestedAt) {
            requestedAt = count
            viewModel.loadNextPage()
        }
    }

    override fun onReloadRequested() {
        // Reset so that the first near-end after a reload can ask for page two even if the row
        // count matches the old one.
        requestedAt = -1
        viewModel.loadFirstPage()
    }

    private fun showFiltersCount(view: View) {
        val count = filtersDataSource.countActiveFilters()
        view.findViewById<TextView>(R.id.filtersCount)!!.apply {
            text = count.toString()
            // The badge is hidden rather than showing 0 when no filter is active.
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    private fun openProfile(item: MemberListItem) = openProfile(item.key)

    private fun openProfile(userId: String) {
        // openAccountOrFriend gets the member id and the signed-in user's id, which is null when
        // there is no user or the id is not numeric. A member key that is not numeric makes toLong
        // throw.
        navigationHandler.openAccountOrFriend(userId.toLong(), accountRepository.latestUserInstance()?.id?.toLongOrNull())
    }

    class EntryPoint : HiltMembersDirectoryFragment()
}
