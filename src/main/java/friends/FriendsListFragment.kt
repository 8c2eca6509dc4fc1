/*
 * Shows one paged friend list, either the followed list or the followers list, chosen by an enum
 * ordinal that newInstance stores in the arguments and onCreate reads back. The data comes from a
 * FriendsPagerViewModel scoped to the parent fragment, so sibling list screens share it. LiveData
 * pages reach the adapter through updateList, and scrolling near the end asks the view model for
 * the next page. The add and cancel buttons show a progress bar until the request result observers
 * call updateRelationship, which either sets the header buttons or changes the matching row.
 * listType must be set in onCreate before onViewCreated builds the adapter and picks the data to
 * observe.
 */
package friends

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import actionbar.ActionBarSettings
import app.divider.SnackbarHelper
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import extensions.onClick as bindClick
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.friendaccount.SendRequestError
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import javax.inject.Provider

/**
 * Abstract, so instances come from newInstance, which builds the nested FriendsListScreen.
 */
abstract class FriendsListFragment : RecyclerFragment() {
    /**
     * Stays null when there are no arguments. Every when below then takes its else branch, so no
     * data is observed, no page is loaded and the generic empty layout is used.
     */
    private var listType: FriendsListType? = null

    @Inject
    internal lateinit var appRepository: AppRepository

    @Inject
    internal lateinit var friendRequestDialog: FriendRequestErrorDialog

    @Inject
    internal lateinit var viewModelProvider: Provider<FriendsPagerViewModel>
    /**
     * Lazy, and keyed on requireParentFragment(), which throws if this fragment is not attached to
     * a parent fragment. The first access must therefore happen after attachment.
     */
    private val parentViewModel: FriendsPagerViewModel by lazy {
        ViewModelProvider(requireParentFragment(), ViewModelFactory(viewModelProvider::get))
            .get(FriendsPagerViewModel::class.java)
    }

    override fun createLayoutConfig(): ActionBarSettings = ActionBarSettings.createBackTitled(parentViewModel.getFriendName())
    override fun getLayoutResId() = R.layout.fragment_friends_and_followings_list

    override fun getSpanCount(): Int {
        return 8
    }

    private lateinit var adapter: FriendsListAdapter
    private lateinit var noFriendLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var addFriendButton: View
    private lateinit var cancelRequestButton: View
    private lateinit var emptyMessage: TextView

    @AndroidEntryPoint
    class FriendsListScreen : Hilt_FriendsListFragment_FriendsListScreen()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Maps the stored ordinal back to its constant. An ordinal outside the enum's range throws
         * here.
         */
        arguments?.let { listType = FriendsListType.values()[it.getInt(LIST_TYPE)] }
    }

    public override fun onNearEndReached() {
        // While the adapter reports that it is loading, near-end events are dropped so the same
        // page is not requested twice.
        if (!adapter.isLoading()) {
            when (listType) {
                FriendsListType.FOLLOWING -> parentViewModel.loadNextFollowedPage()
                FriendsListType.FOLLOWERS -> parentViewModel.loadNextFollowingPage()
                else -> {}
            }
        }
    }

    override fun onReloadRequested() {
        super.onReloadRequested()
        when (listType) {
            FriendsListType.FOLLOWING -> parentViewModel.loadFollowed()
            FriendsListType.FOLLOWERS -> parentViewModel.loadFollowings()
            else -> {}
        }
    }

    private fun updateList(list: EndlessList<Friend>) {
        setRefreshing(false)
        // An Error list is passed on as Ready with the same items, so the rows already loaded stay
        // visible. The parent view model is told about the failure through notifyError.
        val newList = when (list) {
            is EndlessList.Error -> {
                parentViewModel.notifyError()
                EndlessList.Ready(list.list)
            }
            else -> list
        }
        adapter.setList(newList)
    }

    private val emptyLayoutId: Int
        get() = when (listType) {
            FriendsListType.FOLLOWING -> R.layout.empty_following_list
            FriendsListType.FOLLOWERS -> R.layout.empty_followers_list
            else -> R.layout.empty_list_generic
        }

    // viewType is the action code reported by the adapter
    private fun friendSelected(friend: Friend, viewType: Int) {
        // Only codes 2 and 3 act; any other code is ignored. Code 3 opens the profile only when
        // defaultFriendId() is non-null.
        when (viewType) {
            2 -> parentViewModel.cancelFriendship(friend.id.toLong())
            3 ->
                parentViewModel.defaultFriendId()?.toLong()?.let {
                    AppNavigator.create(requireActivity()).openAccountOrFriend(friend.id.toLong(), it)
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreate because the RecyclerView exists only now. The empty
        // layout depends on listType, which onCreate has already set.
        adapter = FriendsListAdapter(::friendSelected, emptyLayoutId, appRepository.appFeatures().friendsAndMessagingEnabled())
        recyclerView?.adapter = adapter
        noFriendLayout = view.requireViewById(R.id.layout_no_friend)
        progressBar = view.requireViewById(R.id.progress_bar)
        addFriendButton = view.requireViewById(R.id.add_as_friend)
        cancelRequestButton = view.requireViewById(R.id.button_cancel_request)
        emptyMessage = view.requireViewById(R.id.tv_emtpy_message)
        emptyMessage.text = resources.getString(R.string.friends_and_followings_empty_message, parentViewModel.getFriendName())
        // Both buttons hide themselves and show the progress bar. The matching result observer
        // later restores them through updateRelationship.
        bindClick(addFriendButton) {
            addFriendButton.visibility = View.GONE
            cancelRequestButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            parentViewModel.sendFriendRequest(parentViewModel.getFriendId())
        }
        bindClick(cancelRequestButton) {
            addFriendButton.visibility = View.GONE
            cancelRequestButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            parentViewModel.cancelFriendship(parentViewModel.getFriendId())
        }

        // Each instance observes exactly one of the two lists, chosen by listType.
        when (listType) {
            FriendsListType.FOLLOWING -> parentViewModel.followedData.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    updateList(it)
                }
            })
            FriendsListType.FOLLOWERS -> parentViewModel.followingsData.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    updateList(it)
                }
            })
            else -> {}
        }

        // An error state only ends the pull-to-refresh indicator.
        parentViewModel.errorState.observe(viewLifecycleOwner, Observer {
            setRefreshing(false)
        })

        parentViewModel.friendRequestResult.observe(viewLifecycleOwner, Observer {
            // On failure, the header returns to the add-friend state and the error is shown.
            // getOrThrow runs only when exceptionOrNull was null, so it returns the response,
            // whose id and relationship drive the update.
            it.exceptionOrNull()?.let {
                updateRelationship(parentViewModel.getFriendId().toString(), Relationship.NO_RELATION)
                showSendRequestError(it)
            } ?: it.getOrThrow().let {
                updateRelationship(it.id, it.relationship)
            }
        })

        parentViewModel.cancelFriendshipResult.observe(viewLifecycleOwner, Observer {
            it.exceptionOrNull()?.let {
                updateRelationship(parentViewModel.getFriendId().toString(), Relationship.NO_RELATION)
                showSendRequestError(it)
            } ?: it.getOrThrow().let {
                // A successful cancel returns an id, which is turned into a string and marked
                // NO_RELATION.
                updateRelationship(it.toString(), Relationship.NO_RELATION)
            }
        })
    }

    private fun showSendRequestError(e: Throwable) {
        // A SendRequestError with code NONE shows nothing, and any other code opens the dialog.
        // For IGNORED, the dialog's callback also navigates to the main screen. Other throwables
        // are shown as a snackbar error.
        if (e is SendRequestError) {
            val code = e.code

            if (code != SendRequestError.Code.NONE) {
                friendRequestDialog.showErrorDialog(this, code) {
                    if (code == SendRequestError.Code.IGNORED) {
                        AppNavigator.create(requireActivity()).openMain(null)
                    }
                }.show()
            }
        } else {
            SnackbarHelper(requireView()).showError(e)
        }
    }



    private fun updateRelationship(id: String, relationship: Relationship) {
        // There are three cases. If the id is the profile friend's and the relationship is
        // NO_RELATION, the add button shows. If it is the profile friend's with any other
        // relationship, the cancel button shows; for example, getFriendId() 42, id "42" and a
        // non-NO_RELATION value. Otherwise the matching row in the list is updated.
        if (parentViewModel.getFriendId().toString() == id && relationship == Relationship.NO_RELATION) {
            progressBar.visibility = View.GONE
            addFriendButton.visibility = View.VISIBLE
            cancelRequestButton.visibility = View.GONE
        } else if (parentViewModel.getFriendId().toString() == id) {
            progressBar.visibility = View.GONE
            addFriendButton.visibility = View.GONE
            cancelRequestButton.visibility = View.VISIBLE
        } else {
            // Changes the found item's relationship in place, then hands it back to replaceItem.
            // If no row has this id, nothing happens.
            adapter.findItemById(id)?.let {
                it.relationship = relationship
                adapter.replaceItem(it)
            } ?: return
        }
    }

    companion object {
        private const val LIST_TYPE = "LIST_TYPE"
        /**
         * Stores the ordinal rather than the enum, so the order of the constants must stay the
         * same for onCreate to read back the same list type.
         */
        fun newInstance(friendsListType: FriendsListType): FriendsListFragment {
            return FriendsListScreen().apply {
                arguments = Bundle().apply {
                    putInt(LIST_TYPE, friendsListType.ordinal)
                }
            }
        }
    }
}
