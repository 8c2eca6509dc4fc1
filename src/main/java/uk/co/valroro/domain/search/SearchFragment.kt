/*
 * Runs a search screen that shows mixed results (hashtags, groups, members, articles) plus a
 * horizontal strip of followed hashtags. Typed or submitted text goes to the view model, which
 * loads suggestions when the text is empty and runs searchAll otherwise. LiveData observers push
 * results into the two adapters and recompute whether the strip shows. Result taps log an event
 * under one per-instance session id and then navigate, while article taps first check premium
 * status. paywallNavigation must be set in onCreate, and followingRecyclerView in onViewCreated,
 * before updateEmptyState or an article tap runs.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.SubscriptionPlan
import app.listing.HashtagFollowingAdapter
import app.listing.SearchAdapter
import app.listing.SearchFragmentBase
import app.listing.SearchViewModel
import app.nav.AppNavigator
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import paywall2.PaywallDialogs
import javax.inject.Provider
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.feature.archive.domain.ArchiveItem
import ui.AnalyticsEvents
import view.setGone
import java.util.UUID
import javax.inject.Inject

class SearchFragment : SearchFragmentBase() {

    companion object {

    }

    @Inject
    lateinit var postTracker: AnalyticsEvents
    @Inject
    lateinit var accountRepository: AccountRepository
    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory
    /**
     * Built in onCreate from the injected factory and used only for subscription-gated articles.
     */
    private lateinit var paywallNavigation: PaywallNavigation

    @Inject
    lateinit var viewModelProvider: Provider<SearchViewModel>
    /**
     * A new random id for each fragment instance, shared by every tracked event and passed to the
     * "see all" screens.
     */
    private val sessionId = UUID.randomUUID().toString()

    /**
     * Lazy, so the injected provider is read only on first use, after injection. ViewModelProvider
     * calls the factory only when it holds no SearchViewModel for this fragment.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory { viewModelProvider.get() })
                .get(SearchViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_search_main
    override fun getSearchHintResId() = R.string.search_members_hashtags_hint
    override fun isSearchIconInline() = false

    private lateinit var followingRecyclerView: RecyclerView
    /**
     * Both callbacks key on the hashtag text: the first unfollows it and the second opens its
     * group screen.
     */
    private val hashtagAdapter = HashtagFollowingAdapter(
            { viewModel.unfollowHashtag(it.text) }
            , { AppNavigator.create(requireActivity()).openGroup(it.text) })
    val resultsAdapter = SearchAdapter(
            ::hashtagClick
            , ::groupClick
            , ::memberClick
            , ::articleClick
            , ::seeAllMembersClick
            , ::seeAllArticlesClick)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.fromFragment(this)
        postTracker.trackSearchOpen(sessionId)
    }

    override fun onResume() {
        super.onResume()
        // Suggestions load only when no query is held, so a query kept in the view model keeps its
        // results.
        if (viewModel.queryLiveData.value.isNullOrEmpty()) {
            viewModel.loadSuggestions()
        }
        viewModel.loadFollowingHashtags()
        updateEmptyState()
    }

    private fun articleClick(item: ArchiveItem) {
        // The literal "null" is logged when there is no query.
        postTracker.trackSearchArticleClick(sessionId, item.id, viewModel.queryLiveData.value ?: "null")
        val status = item.premiumStatus
        when (status) {
            ArchiveItem.PremiumStatus.Free -> openArticle(item)
            is ArchiveItem.PremiumStatus.InAppPurchase -> PaywallDialogs.showPurchaseDialog(this, status.productName, viewModel::retryLastSearchAction)
            is ArchiveItem.PremiumStatus.Subscription -> {
                // Premium is always added to the item's required plans, and the names are
                // deduplicated. For example, required [X] becomes {X, premium}, and required
                // [premium] stays {premium}.
                val types = (status.requiredPlans + SubscriptionPlan.premium)
                        .map { it.name }
                        .toSet()

                // Only a Success result retries the last search and opens the article. Any other
                // result does nothing.
                paywallNavigation.launch(types) { result ->
                    if (result is PaywallNavigation.Result.Success) {
                        // Run action from viewModel
                        viewModel.retryLastSearchAction()
                        openArticle(item)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // recyclerView comes from the base class and may be null, in which case no adapter is
        // attached.
        recyclerView?.adapter = resultsAdapter

        // Looked up in the activity, not in this fragment's view, and the !! throws if the layout
        // lacks the view.
        followingRecyclerView = requireActivity().findViewById(R.id.followingRecycler)!!
        followingRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        followingRecyclerView.adapter = hashtagAdapter

        with(viewModel) {
            resultsLiveData.observe(viewLifecycleOwner) { resultsAdapter.setList(EndlessList.Ready(it)) }
            // Errors are observed but ignored.
            errorMessageLiveData.observe(viewLifecycleOwner) { }
            // A selected hashtag is dropped from the followed strip.
            selectedHashtagLiveData.observe(viewLifecycleOwner) { tag ->
                hashtagAdapter.removeItemByText(tag)
            }
            queryLiveData.observe(viewLifecycleOwner) {
                // Display following hashtags on start or when cleared search view
                updateEmptyState()
            }
            hashtagResultsLiveData.observe(viewLifecycleOwner) {
                hashtagAdapter.updateItems(it)
                updateEmptyState()
            }
        }

        // let runs even when the argument is null. The argument wins, then the view model's kept
        // query, then "". For example, with no argument and a kept query "cats", it runs
        // searchAll("cats") and shows "cats" without submitting.
        arguments?.getString("ARG_QUERY").let {
            val query = it ?: viewModel.queryLiveData.value ?: ""
            if (query.isNotEmpty()) {
                viewModel.searchAll(query)
                searchView?.setQuery(query, false)
            } else {
                searchView?.setQuery("", false)
            }
        }
    }

    private fun openArticle(item: ArchiveItem) {
        // Throws if the item has no file. The navigation uses the file's id and displayUrl.
        item.file!!.let {
            AppNavigator.create(requireActivity())
                    .openArticle(it.id, true, item.name, it.displayUrl)
        }
    }

    fun groupClick(item: Group) {
        AppNavigator.create(requireActivity()).openGroup(item.key)
    }

    private fun hashtagClick(item: HashtagItem) {
        postTracker.trackSearchHashtagClick(sessionId, viewModel.queryLiveData.value ?: "null", item.text)
        AppNavigator.create(requireActivity()).openGroup(item.text)
    }

    private fun memberClick(item: Friend) {
        postTracker.trackSearchMemberClick(sessionId, item.id, viewModel.queryLiveData.value ?: "null")
        // currentUserId is null when no account instance is available.
        AppNavigator.create(requireActivity()).openAccountOrFriend(
                userId = item.id.toLong(),
                currentUserId = accountRepository.latestUserInstance()?.id?.toLong()
        )
    }

    private fun seeAllArticlesClick() {
        // The last value is always "0".
        postTracker.trackSearchArticleViewAll(sessionId, viewModel.queryLiveData.value ?: "null", "0")
        AppNavigator.create(requireActivity()).openSearchArticles(viewModel.queryLiveData.value, sessionId)
    }

    private fun seeAllMembersClick() {
        postTracker.trackSearchMemberViewAll(sessionId, viewModel.queryLiveData.value ?: "null", "0")
        AppNavigator.create(requireActivity()).openSearchMembers(viewModel.queryLiveData.value, sessionId)
    }

    fun updateEmptyState() {
        // The strip is hidden while there is query text or no followed hashtags. It shows only
        // when the query is empty and at least one hashtag exists.
        followingRecyclerView.setGone(viewModel.hasQueryText() || hashtagAdapter.itemCount == 0)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // A threshold of 0 lets the autocomplete list open with no characters typed. A held query
        // is copied back into the recreated search view without submitting it.
        searchView?.run {
            (findSearchAutoComplete(this) as? androidx.appcompat.widget.AppCompatAutoCompleteTextView)?.threshold = 0

            if (!viewModel.queryLiveData.value.isNullOrEmpty()) {
                setQuery(viewModel.queryLiveData.value, false)
            }
        }
    }

    override fun onSearchSubmitted(text: String?) {
        // A null text is ignored. An empty submit recomputes the strip and then reloads
        // suggestions.
        text?.run {
            if (isEmpty()) {
                updateEmptyState()
                viewModel.loadSuggestions()
            } else {
                viewModel.searchAll(this)
            }
        }
    }

    override fun onQueryTextChange(text: String?): Boolean {
        text?.run {
            // This path sets the strip visible without checking the hashtag count. Later
            // updateEmptyState calls from the observers can hide it again.
            if (isEmpty()) {
                // Display following when query is cleared
                followingRecyclerView.isVisible = true
                viewModel.loadSuggestions()
            } else {
                viewModel.searchAll(this)
            }
        }
        // Returning true reports the text change as handled.
        return true
    }
}
