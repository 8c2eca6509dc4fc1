/*
 * Shows article search results for a query taken from the fragment arguments, and searches again
 * through the view model whenever the user submits or edits text. Results arrive through
 * resultsLiveData and replace the adapter's endless list, and more pages are requested as the list
 * nears its end. Tapping an item logs an analytics event. Free items then open directly, in-app
 * items show a purchase dialog, and subscription items launch the paywall and open only after a
 * successful result. onCreate must run before onViewCreated, so that the stored query and the
 * paywall navigation exist when the first search fires.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.ViewModelProvider
import app.billing.SubscriptionPlan
import javax.inject.Provider
import paywall2.PaywallDialogs
import javax.inject.Inject
import app.listing.ArticleSearchAdapter
import app.listing.SearchArticlesFragmentBase
import app.listing.SearchViewModel
import app.nav.AppNavigator
import paywall.PaywallNavigation
import ui.AnalyticsEvents
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import uk.co.valroro.feature.archive.domain.ArchiveItem
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import java.util.UUID

class SearchArticlesFragment : SearchArticlesFragmentBase() {

    @Inject
    lateinit var postTracker: AnalyticsEvents

    @Inject
    lateinit var subscriptionRepository: SubscriptionRepository
    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory
    /**
     * Assigned in onCreate, so reading it earlier throws because it is lateinit.
     */
    lateinit var paywallNavigation: PaywallNavigation

    /**
     * Random for each fragment instance, and it is the id sent with article click tracking.
     */
    private val instanceId = UUID.randomUUID().toString()
    private var query: String = ""
    private var sessionId: String = ""

    private lateinit var navigationHandler: AppNavigator

    @Inject
    lateinit var viewModelProvider: Provider<SearchViewModel>
    private val viewModel: SearchViewModel by lazy {
        // ViewModelProvider keeps one instance for this fragment, and the factory asks the
        // injected provider only when none exists yet.
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(SearchViewModel::class.java)
    }

    private fun articleClick(item: ArchiveItem) {
        // Sends the literal text "null" when the view model has no query value yet.
        postTracker.trackSearchArticleClick(instanceId, item.id, viewModel.queryLiveData.value ?: "null")
        when (val status = item.premiumStatus) {
            ArchiveItem.PremiumStatus.Free -> openFile(item)
            is ArchiveItem.PremiumStatus.InAppPurchase -> PaywallDialogs.showPurchaseDialog(this, status.productName, viewModel::retryLastSearchAction)
            is ArchiveItem.PremiumStatus.Subscription -> {
                // The premium plan is always added, so required plans A and B yield the names of
                // A, B and premium, and toSet drops a repeat if premium was already required.
                paywallNavigation.launch((status.requiredPlans + SubscriptionPlan.premium).map { it.name }.toSet()) { result ->
                    if (result is PaywallNavigation.Result.Success) {
                        // Re-runs the last search before opening the item.
                        viewModel.retryLastSearchAction()
                        openFile(item)
                    }
                }
            }
        }
    }

    private fun openFile(item: ArchiveItem) {
        // Items with no file do nothing.
        item.file?.let {
            navigationHandler.openArticle(it.id, true, item.name, it.displayUrl)
        }
    }

    private val adapter = ArticleSearchAdapter(::articleClick)

    override fun getLayoutResId(): Int = R.layout.fragment_search_members

    override fun getSearchHintResId(): Int = R.string.search_articles_hint

    override fun isSearchIconInline(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here because it needs the attached activity.
        navigationHandler = AppNavigator.create(requireActivity())
        recyclerView?.adapter = adapter
        viewModel.resultsLiveData.observe(viewLifecycleOwner) {
            adapter.setList(EndlessList.Ready(it))
        }
        // Runs the argument query, or an empty string, after the observer is registered so the
        // first results reach the adapter.
        onSearchSubmitted(query)
    }

    override fun onNearEndReached() {
        // Skips the request while a page is loading or before the first results exist. The Loading
        // state keeps the current items visible while the next page loads.
        if (!adapter.isLoading() && !adapter.isNotReady() && viewModel.hasNextPage()) {
            adapter.setList(EndlessList.Loading(adapter.items))
            viewModel.loadNextArticlesPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.fromFragment(this)
        // Missing arguments leave both the query and the session id as empty strings.
        query = arguments?.getString(ARG_QUERY) ?: ""
        sessionId = arguments?.getString(ARG_SESSION_ID) ?: ""
    }

    override fun onSearchSubmitted(query: String?) {
        query?.let {
            this.query = it
            viewModel.searchArticles(it)
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Searches on every text change, and returning true marks the event as handled.
        newText?.let {
            this.query = it
            viewModel.searchArticles(it)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        searchView?.let {
            (findSearchAutoComplete(it) as? AppCompatAutoCompleteTextView)?.setThreshold(0) // always show the suggestion dropdown
            // Passing false restores the stored text without submitting it again.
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
         * Returns only the argument Bundle. A null query is stored as is and read back as an empty
         * string in onCreate.
         */
        fun newInstance(query: String?, sessionId: String): Bundle {
            return Bundle().apply {
                putString(ARG_QUERY, query)
                putString(ARG_SESSION_ID, sessionId)
            }
        }
    }
}
