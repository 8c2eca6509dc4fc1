/*
 * Member search screen that seeds a search from the query and session id in the fragment
 * arguments, then searches again on each submit or text change. Results observed from
 * resultsLiveData replace the adapter's list as a Ready endless list, and no further pages are
 * requested here. Tapping a member logs the click with the session id and opens that member's
 * profile through a navigator built for the current activity. onCreate fills the query before
 * onViewCreated triggers the first search.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider
import javax.inject.Inject
import app.listing.MemberSearchAdapter
import app.listing.SearchMembersFragmentBase
import app.listing.SearchViewModel
import app.nav.AppNavigator
import ui.AnalyticsEvents
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import app.ui.window.BaseViewModelFactory as ViewModelFactory

class SearchMembersFragment : SearchMembersFragmentBase() {

    @Inject
    lateinit var postTracker: AnalyticsEvents

    private var query: String = ""
    private var sessionId: String = ""

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var viewModelProvider: Provider<SearchViewModel>
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(SearchViewModel::class.java)
    }

    private fun memberClick(friend: Friend) {
        // Sends the literal text "null" when the view model has no query value yet.
        postTracker.trackSearchMemberClick(sessionId, friend.id, viewModel.queryLiveData.value ?: "null")
        val navigationHandler = AppNavigator.create(requireActivity())
        // currentUserId is null when the repository has no latest user instance.
        navigationHandler.openAccountOrFriend(
            userId = friend.id.toLong(),
            currentUserId = accountRepository.latestUserInstance()?.id?.toLong()
        )
    }

    /**
     * Not private, unlike the articles adapter.
     */
    val adapter = MemberSearchAdapter(::memberClick)

    override fun getLayoutResId(): Int = R.layout.fragment_search_members

    override fun getSearchHintResId(): Int = R.string.search_members_hint

    override fun isSearchIconInline(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the base class has not set recyclerView by this point.
        recyclerView!!.adapter = adapter
        viewModel.resultsLiveData.observe(viewLifecycleOwner) {
            adapter.setList(EndlessList.Ready(it))
        }
        // The first search uses the argument query, or an empty string if none was passed.
        onSearchSubmitted(query)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both fields as empty strings.
        query = arguments?.getString(ARG_QUERY) ?: ""
        sessionId = arguments?.getString(ARG_SESSION_ID) ?: ""
    }

    override fun onSearchSubmitted(query: String?) {
        query?.let {
            this.query = it
            viewModel.searchMembers(it)
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every edit triggers a member search, and returning true consumes the event.
        newText?.let {
            this.query = it
            viewModel.searchMembers(it)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        searchView?.let {
            (findSearchAutoComplete(it) as? AppCompatAutoCompleteTextView)?.setThreshold(0) // always show the suggestion dropdown
            // Restores the stored query without submitting it.
            it.setQuery(query, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_QUERY = "ARG_QUERY"
        private const val ARG_SESSION_ID = "ARG_SESSION_ID"

        /**
         * Builds only the argument Bundle. A null query reads back as an empty string in onCreate.
         */
        fun newInstance(query: String?, sessionId: String): Bundle {
            return Bundle().apply {
                putString(ARG_QUERY, query)
                putString(ARG_SESSION_ID, sessionId)
            }
        }
    }
}
