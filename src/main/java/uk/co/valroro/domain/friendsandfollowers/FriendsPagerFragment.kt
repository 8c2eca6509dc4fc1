/*
 * Shows a user's followers and following lists as pager tabs, by overriding the PagerFragment
 * hooks for tab titles, tint key, span count and the fragment for each tab. onCreate reads the
 * user id, username and starting tab from the Bundle built by createArguments, and hands the
 * identity to a view model made on demand from the injected Provider. onResume starts observing
 * and loading both lists, and onPause clears the view model's disposables. Every error-state
 * emission runs a connectivity check, which reports an IOException only when the device is
 * offline. The view pager opens on the chosen tab.
 */
package uk.co.valroro.domain.friendsandfollowers

import actionbar.ActionBarSettings
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import di.AppConnectivityError
import friends.FriendsListFragment
import friends.FriendsPagerViewModel
import java.io.IOException
import javax.inject.Inject
import app.network.redirect.ConnectivityChecker
import app.menu.PagerFragment
import uk.co.valroro.cvgnation.R
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import javax.inject.Provider

abstract class FriendsPagerFragment : PagerFragment() {
    @Inject
    lateinit var viewModelProvider: Provider<FriendsPagerViewModel>

    @Inject
    lateinit var appConnectivityError: AppConnectivityError

    /**
     * Lazy, so the lateinit viewModelProvider is read only on first use in onCreate, never while
     * the fragment is being constructed.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(FriendsPagerViewModel::class.java)
    }
    /**
     * Kept when the arguments carry no usable TAB; its ordinal becomes the pager's starting index
     * in onViewCreated.
     */
    private var selectedTab: FriendsListType = FriendsListType.FOLLOWING
    override fun getTextColorKey() = "post_tint"
    override fun getTabTitlesResId() = R.array.friends_and_followings_tabs
    override fun getSpanCount() = 8

    companion object {
        fun createArguments(userId: Long?, username: String?, tab: FriendsListType): Bundle {
            return Bundle().apply {
                // The id is written only when non-null, so onCreate can use containsKey to tell a
                // missing id from 0L.
                userId?.let { putLong("USER_ID", userId) }
                username?.let { putString("USERNAME", username) }
                putSerializable("TAB", tab)
            }
        }
    }

    /**
     * Errors that occur while connected are not reported here; only a failed connectivity check
     * calls report.
     */
    private fun checkNetworkConnection() {
        if (!ConnectivityChecker.isConnected(requireActivity())) {
            appConnectivityError.report(IOException())
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.clearDisposables()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume because onPause cleared the view model's disposables, so
        // observation has to be set up again before loading.
        viewModel.observeFriendLists()
        viewModel.loadAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.errorState.observe(viewLifecycleOwner) { checkNetworkConnection() }

        viewPager?.run {
            // Keeps up to three pages on each side of the current one alive, so swiping between
            // tabs does not rebuild them.
            offscreenPageLimit = 3
            currentItem = selectedTab.ordinal
        }
    }

    override fun createLayoutConfig(): ActionBarSettings {
        return ActionBarSettings.createBackTitled(viewModel.getFriendName())
    }

    /**
     * Position 0 is followers and 1 is following; any other position throws
     * UnsupportedOperationException.
     */
    override fun createTabFragment(position: Int): Fragment {
        return when (position) {
            0 -> FriendsListFragment.newInstance(FriendsListType.FOLLOWERS)
            1 -> FriendsListFragment.newInstance(FriendsListType.FOLLOWING)
            else -> throw UnsupportedOperationException("There is no tab for position=$position")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getLong returns 0 for a missing key, so the containsKey check turns an absent id into
        // null.
        val userId = arguments?.takeIf { it.containsKey("USER_ID") }?.getLong("USER_ID")
        val userName = arguments?.getString("USERNAME")
        viewModel.setupFriendInfo(userId, userName)
        arguments?.run {
            // API 33 and later use the typed getter; older versions cast, and a missing or
            // wrong-typed value gives null, which keeps the default tab.
            if (Build.VERSION.SDK_INT >= 33) {
                getSerializable("TAB", FriendsListType::class.java)
            } else {
                getSerializable("TAB") as? FriendsListType
            }?.let { selectedTab = it }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_friends_and_followings, container, false)
    }

    // Injectable concrete variant of the abstract pager fragment.
    @AndroidEntryPoint
    class EntryPoint : FriendsPagerFragmentBase()
}
