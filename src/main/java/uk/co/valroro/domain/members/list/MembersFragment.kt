/*
 * Shows a paged, refreshable list of people whose kind is chosen by the fragment arguments.
 * onCreate calls onReloadRequested, which maps the list type to one view model loader.
 * onCreateView attaches the adapter and observes the view model's items, turning each non-null
 * list into a ready list and stopping the refresh indicator. Reaching the end of the list loads
 * more, and adapter callbacks arrive as action codes that go either to the view model or to
 * navigation.
 */
package uk.co.valroro.domain.members.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import app.members.ListItem
import app.members.MembersAdapter
import app.members.MembersViewModel
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import app.theme.ColorRole
import app.ui.window.BaseViewModelFactory
import app.ui.window.setNavigationBarColor2
import javax.inject.Provider
import javax.inject.Inject
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import ui.observers.createObserver

abstract class MembersFragment : RecyclerFragment() {

    /**
     * Arguments store the ordinal of these entries and type reads it back by index, so reordering
     * or removing entries changes what existing arguments mean.
     */
    enum class ListType {
        GROUP, REQUESTS, EVENT, LIKES, APP_NEW, GROUP_NEW, ADMINS
    }

    @Inject lateinit var appRepository: AppRepository
    @Inject lateinit var navigationHandler: AppNavigator
    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var viewModelProvider: Provider<MembersViewModel>

    /**
     * Built on first access, which is onCreate through onReloadRequested, so injection must be
     * done by then; the factory takes each instance from the injected provider.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this, BaseViewModelFactory(viewModelProvider::get)).get(MembersViewModel::class.java)
    }

    /**
     * The friends-and-messaging flag is read only once, when the adapter is first created.
     */
    val adapter: MembersAdapter by lazy {
        MembersAdapter(appRepository.appFeatures().friendsAndMessagingEnabled()) { item, action ->
            elementClicked(item, action)
        }
    }

    /**
     * Each read builds a new observer; the snackbar view comes from the activity and is null when
     * there is no activity.
     */
    private val messageObserver: MessagePipeHandlerObserver
        get() = createObserver(null, activity?.findViewById(R.id.error_snackbar))

    val sectionTitle
        get() = arguments?.getString(ARG_SECTION_TITLE)
    /**
     * Missing arguments or a missing key both give GROUP, since ordinal 0 is GROUP; for example,
     * stored 1 gives REQUESTS, and an index outside the enum throws.
     */
    val type
        get() = arguments?.getInt(ARG_TYPE, 0)?.let { ListType.values()[it] } ?: ListType.GROUP
    /**
     * Falls back to an empty string, which the loaders then receive as the id.
     */
    val groupId: String
        get() = arguments?.getString(ARG_ID) ?: ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_group_info_members
    }

    override fun createLayoutConfig(): ActionBarSettings {
        return ActionBarSettings.MemberSearch(requireContext(), sectionTitle)
    }

    fun showMembers(list: EndlessList<ListItem>) {
        adapter.setList(list)
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setNavigationBarColor2(ColorRole.POST_BACKGROUND.colorInt(view.context))
    }

    /**
     * Only REQUESTS pages through group requests; every other type, ADMINS included, pages through
     * friends.
     */
    override fun onNearEndReached() {
        when (type) {
            ListType.REQUESTS -> viewModel.loadMoreGroupRequests(groupId)
            else -> viewModel.loadMoreFriends()
        }
    }

    // Action codes sent by the adapter: 0 open, 1 accept, 2 decline, 4 cancel friendship
    fun elementClicked(
        item: ListItem,
        action: Int
    ) {
        // Accept and decline always pass groupId, whatever the list type; code 3 and unknown codes
        // do nothing.
        when (action) {
            0 -> {
                onEntryClicked(item)
            }
            1 -> {
                viewModel.acceptGroupRequest(groupId, item)
            }
            2 -> {
                viewModel.declineGroupRequest(groupId, item)
            }
            4 -> {
                viewModel.cancelFriendship(item)
            }
            else -> Unit
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        super.onCreateView(inflater, container, savedInstanceState).also {
            recyclerView?.adapter = adapter

            // Null emissions are skipped, so the list already shown stays in place.
            viewModel.items.observe(viewLifecycleOwner) {
                it?.let {
                    showMembers(EndlessList.Ready(it))
                }
            }
            // The getter is read once here, so one observer follows this view's lifecycle.
            messageObserver.observePipe(viewLifecycleOwner, viewModel)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loading starts before any view exists; results reach the list once onCreateView
        // subscribes to items.
        onReloadRequested()
    }


    override fun onReloadRequested() {
        when (type) {
            ListType.REQUESTS -> viewModel.loadGroupRequests(groupId)
            ListType.GROUP -> viewModel.loadGroupMembers(groupId)
            ListType.EVENT -> viewModel.loadEventMembers(groupId)
            ListType.LIKES -> viewModel.loadPostLikedMembers(groupId)
            ListType.APP_NEW -> viewModel.loadNewAppMembers()
            ListType.GROUP_NEW -> viewModel.loadNewGroupMembers(groupId)
            ListType.ADMINS -> viewModel.loadGroupAdminMembers(groupId)
        }
    }

    override fun getSpanCount() = 8

    fun onEntryClicked(item: ListItem) {
        when (item) {
            is ListItem.Member -> {
                // Member rows open participant2; request rows open the requesting user.
                openFriendAccount(item.participant2)
            }
            is ListItem.MemberRequest -> {
                openFriendAccount(item.groupMembershipRequest.user)
            }
            else -> {
                //nothing
            }
        }
    }

    fun openFriendAccount(friend: Friend) {
        // When no user is signed in this is null and never matches, so the friend page opens.
        val userId = accountRepository.latestUserInstance()?.id
        if (friend.id == userId) {
            navigationHandler.startAccountActivity()
        } else
            navigationHandler.startFriendAccountActivity(friend.id.toLong())
    }

    class EntryPoint : HiltMembersFragment()

    companion object {
        const val ARG_ID = "ARG_ID"
        const val ARG_TYPE = "ARG_TYPE"
        const val ARG_SECTION_TITLE = "ARG_SECTION_TITLE"

        /**
         * The type is stored as its ordinal, so it must match the order type reads; a null title
         * is stored as is and reaches the action bar.
         */
        fun newArguments(id: String, type: ListType, sectionTitle: String?) = Bundle().apply {
            putString(ARG_ID, id)
            putInt(ARG_TYPE, type.ordinal)
            putString(ARG_SECTION_TITLE, sectionTitle)
        }
    }
}
