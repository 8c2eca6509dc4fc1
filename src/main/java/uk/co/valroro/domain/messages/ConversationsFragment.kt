/*
 * Shows the user's conversations with friend requests mixed in, connecting a ViewModel's LiveData
 * streams to a list adapter and to a floating button shared with the host screen. onViewCreated
 * finds the views, attaches the adapter and registers every observer. onResume and
 * onReloadRequested load conversations and friends, and onNearEndReached asks for further pages.
 * Accepting a request leads to creating a conversation, and that result opens the chat. The
 * floating button and the empty-state label open a new-conversation screen with a circular reveal,
 * or a tutorial dialog when the friends list is empty.
 */
package uk.co.valroro.domain.messages

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import javax.inject.Inject
import app.menu.findFloatingButton
import app.nav.AppNavigator
import app.chat.view.ConversationListAdapter
import app.menu.RecyclerFragment
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.fragment.CircularRevealFragment
import view.setGone
import widgets.ButtonIconBinder
import view.onClick
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import javax.inject.Provider

class ConversationsFragment : HiltConversationsFragment() {

    @Inject
    lateinit var viewModelProvider: Provider<ViewModelMessages>

    @Inject
    lateinit var accountRepository: AccountRepository

    /**
     * Built with the fragment rather than the view, so the same adapter is attached again if the
     * view is recreated.
     */
    private val conversationsAdapter = ConversationListAdapter(
        onMessageClick = { conversation, _ -> openConversation(conversation) },
        onRequestClick = ::onRequestClicked
    )

    private lateinit var noConversationsLayout: View

    private lateinit var emptyMessagesStartConversation: View

    /**
     * Built on first use and scoped to this fragment, with the factory taking each instance from
     * the injected Provider, so it must not be read before injection has filled viewModelProvider.
     */
    private val viewModel: ViewModelMessages by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(viewModelProvider::get)
        )[ViewModelMessages::class.java]
    }

    /**
     * Stays null when findFloatingButton finds nothing, and every listener and visibility change
     * on it is then skipped.
     */
    private var floatingButton: View? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun openConversation(conversation: Conversation) {
        // The item is marked read locally and the whole list is redrawn, so the unread state
        // clears before the chat opens.
        conversation.markAsRead()
        conversationsAdapter.notifyDataSetChanged()
        AppNavigator.create(requireActivity())
            .openChat(conversation.id.toLong(), conversation.othersText.toString())
    }

    /**
     * Action 2 accepts the request, 3 ignores it and 4 opens the friend's account screen; any
     * other id does nothing.
     */
    private fun onRequestClicked(friend: Friend, actionId: Int) {
        when (actionId) {
            2 -> {
                viewModel.acceptFriendRequest(friend.id)
            }

            3 -> {
                viewModel.ignoreFriendRequest(friend.id)
            }

            4 -> {
                val navigator = AppNavigator.create(requireActivity())
                navigator.startFriendAccountActivity(friend.id.toLong())
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // find views
        noConversationsLayout = view.findViewById<View>(R.id.no_conversations_layout)!!
        emptyMessagesStartConversation = view.findViewById<View>(R.id.label_send_message)!!

        // The adapter's search term is set only when a current user instance exists.
        val startedId = accountRepository.latestUserInstance()?.id
        if (startedId != null) {
            conversationsAdapter.setSearchTerm(startedId)
        }

        // setup recycler view
        recyclerView?.adapter = conversationsAdapter

        viewModel.getConversationsLiveData().observe(viewLifecycleOwner, { conversations ->

            conversationsAdapter.setList(conversations)


            // Every list state goes to the adapter, but the steps below run only once the list is
            // Ready.
            when (conversations) {
                !is EndlessList.Ready -> return@observe
                else -> {}
            }

            // Selection mode is on only while the ViewModel reports that it is not loading.
            conversationsAdapter.setSelectionMode(!viewModel.isLoading())

            noConversationsLayout.visibility =
                if (conversationsAdapter.getItemCount() == 0) View.VISIBLE else View.GONE

            setRefreshing(false)
            // This runs after the item-count check, so the final visibility follows whether
            // conversations.list is empty.
            noConversationsLayout.setGone(!conversations.list.isEmpty())

        })

        // On error the adapter gets an empty Ready list and the refresh indicator stops.
        viewModel.getConversationsErrorLiveData().observe(viewLifecycleOwner, {
            conversationsAdapter.setList(EndlessList.Ready(listOf()))
            setRefreshing(false)
        })


        // contentIfNotHandled hands each event out once, so a re-observed result does not create a
        // second conversation; the friend id serves as the only member and as the second argument.
        viewModel.getAcceptFriendResult().observe(viewLifecycleOwner, { event ->
            event.contentIfNotHandled?.let { friendId ->

                viewModel.createConversation(listOf(friendId), friendId.toString())

                // start conversation with the FriendId
            }
        })

        // The result pairs the new conversation with an id; any list item with that id is removed
        // through the ViewModel before the chat opens.
        viewModel.getCreateConversationResult().observe(viewLifecycleOwner, { event ->
            val value = event?.contentIfNotHandled
            if (value == null) return@observe

            val (conversation, id) = value
            val addedPlaceHolder = conversationsAdapter.findItemById(id) as ConversationListItem?
            addedPlaceHolder?.let {
                // remove place holder if added one
                viewModel.removeConversation(it)
            }

            // open conversation
            AppNavigator.create(requireActivity())
                .openChat(conversation.id.toLong(), conversation.othersText.toString())


        })

        viewModel.getIgnoreFriendResult().observe(viewLifecycleOwner, { event ->
            event.contentIfNotHandled?.let {
                onReloadRequested()
            }
        })

        viewModel.getFriendsLiveData().observe(viewLifecycleOwner) { friendsResponse ->

            // a new listener is set on every update so that it sees the latest friends list
            val onCreateNewConversation: (android.view.View) -> Unit = { view ->
                if (friendsResponse.list.isEmpty()) {
                    // With no friends there is nobody to message, so the tutorial is shown instead
                    // of the reveal.
                    showTutorialDialog()
                } else {
                    revealFromView(view)
                }
            }

            floatingButton?.setOnClickListener {
                onCreateNewConversation(it)
            }
            emptyMessagesStartConversation.setOnClickListener {
                onCreateNewConversation(it)
            }
        }

        // A failed accept or ignore only redraws every row.
        viewModel.getAcceptFriendError().observe(viewLifecycleOwner) {
            conversationsAdapter.notifyDataSetChanged()
        }

        viewModel.getIgnoreFriendError().observe(viewLifecycleOwner) {
            conversationsAdapter.notifyDataSetChanged()
        }

        // This local shadows the field until it is stored below; the button is shown and given the
        // add-friend icon.
        val floatingButton = findFloatingButton()?.apply {
            this.visibility = View.VISIBLE
            ButtonIconBinder.setIcon(
                this,
                ResourcesCompat.getDrawable(this.resources, R.drawable.add_friend_bubble, null)
            )
        }
        this.floatingButton = floatingButton
    }


    override fun onResume() {
        super.onResume()

        // Until friends arrive, this listener always opens the reveal, whatever the friends list
        // holds.
        floatingButton?.visibility = View.VISIBLE
        // The shown tab takes the shared button over from the wall; the friends' answer refines it as it comes.
        floatingButton?.setOnClickListener { revealFromView(it) }
        applyScrollConfig()
        // Runs on every resume, so each return to the tab reloads conversations and friends.
        onReloadRequested()
    }


    override fun createLayoutConfig(): ActionBarSettings {

        // Back shows outside MainActivity, or inside it when its back stack is not empty;
        // MainActivity with 0 entries gives false.
        val showBack = activity !is MainActivity || (activity as MainActivity).backStackEntryCount() > 0

        val createSettings = ActionBarSettings.createSettings(
            requireContext(),
            showBack
        )
        return createSettings
    }


    // circular reveal transition starting from the clicked view
    private fun revealFromView(view: View) {
        // get view center
        val pos = Pair(view.x + view.width / 2, view.y + view.height / 2)
        // prepare args
        val args = CircularRevealFragment.Args(
            pos.first.toInt(),
            pos.second.toInt()
        )
        // open new conversation screen
        AppNavigator.create(requireActivity())
            .openNewConversation(args)

    }

    /**
     * requireView throws if the fragment has no view, so this is only reached from click listeners
     * set while the view exists.
     */
    private fun showTutorialDialog() {
        val context = requireView().context

        val dialogLayout = View.inflate(context, R.layout.dialog_messages_tutorial, null)

        val dialog = AlertDialog.Builder(context)
            .setView(dialogLayout)
            .create()

        // find views
        val closeButton = dialogLayout.findViewById<View>(R.id.close_btn)!!

        // setup views
        closeButton.onClick {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_fm_conversations

    override fun onNearEndReached() {
        // While a page is loading, further near-end signals are dropped so the same page is not
        // requested twice.
        if (conversationsAdapter.isLoading()) return

        viewModel.loadConversationsNextPage()
    }

    /**
     * Reloading friends also makes the friends observer set fresh click listeners.
     */
    override fun onReloadRequested() {
        super.onReloadRequested()
        viewModel.loadConversations()
        viewModel.loadFriends()
    }


    override fun isToolbarScrollEnabled(): Boolean {
        return true
    }

}
