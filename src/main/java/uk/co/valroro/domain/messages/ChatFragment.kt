/*
 * Shows one conversation as a paged message list with avatars, a toolbar title, a message input
 * and, for group chats, a dropdown to list members or leave. onCreate hands the conversation id
 * from the arguments to ViewModelMessages, and each onResume asks it to reload the conversation.
 * When the conversation arrives, bindConversation fills the header and starts loading messages.
 * The messages observer then fills the adapter, hides the progress views and marks the newest item
 * read. A successful exit pops the back stack to a fresh messages screen.
 */
package uk.co.valroro.domain.messages

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Provider
import app.menu.RecyclerFragment
import app.menu.createFragmentScope
import app.ui.window.ResourceIdProvider
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.theme.ColorRole
import app.styling.appComponent
import app.nav.AppNavigator
import app.image.ImageLoader
import app.chat.view.ChatMessageAdapter
import actionbar.ActionBarSettings
import app.divider.SnackbarHelper
import dropdown.DropdownPopup
import dialog.createDialog
import app.core.data.observeEvent as observeResult
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.domain.input.MessageInputWidget

abstract class ChatFragment : RecyclerFragment(), ResourceIdProvider {

    private var lastMessageId: Long = 0
    /**
     * Set only by bindConversation; it stays null until the first conversation arrives, so
     * onToolbarClicked returns false before then.
     */
    private var conversation: Conversation? = null
    private var conversationName: String = ""
    private var avatarView: ImageView? = null
    private var avatar2View: ImageView? = null
    private var avatar3View: ImageView? = null
    private var avatarMoreView: TextView? = null
    private var emptyLayout: ViewGroup? = null
    private var progressContainer: ViewGroup? = null
    private var messageInputWidget: MessageInputWidget? = null
    /**
     * Assigned in onViewCreated; onNearEndReached and bindConversation need it to be set first.
     */
    lateinit var adapter: ChatMessageAdapter

    /**
     * Must be injected before onCreate, because the first use of viewModel calls it; otherwise the
     * lateinit access throws.
     */
    lateinit var viewModelProvider: Provider<ViewModelMessages>

    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was created
     * without a bundle, and a missing key yields 0.
     */
    private val conversationId: Long
        get() = requireArguments().getLong(KEY_ID)

    /**
     * Built lazily and scoped to this fragment, so the same view model survives configuration
     * changes and the provider is only called once.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(viewModelProvider::get)
        ).get(ViewModelMessages::class.java)
    }

    private val activityViewModel by lazy { AppNavigator(requireActivity()) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        viewModel.setConversationId(conversationId)
        // Defaults to an empty title when newArguments got a null name; createLayoutConfig uses
        // this value.
        conversationName = requireArguments().getString(KEY_NAME, "")
    }

    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.loadStartupInfo()
    }

    private fun bindViews(view: View) {
        avatarView = view.findViewById(R.id.avatar)
        avatar2View = view.findViewById(R.id.avatar2)
        avatar3View = view.findViewById(R.id.avatar3)
        avatarMoreView = view.findViewById(R.id.avatar_more)
        emptyLayout = view.findViewById(R.id.empty_layout)
        // The nullable cast gives null when the layout lacks this id, but a view of another type
        // would still throw ClassCastException.
        messageInputWidget = view.findViewById(R.id.message_input_widget) as MessageInputWidget?
        progressContainer = view.findViewById(R.id.progressContainer)
    }

    private fun onChatMessageClicked(message: ConversationMessage, type: Int) {
        // Only type 4 is acted on; clicks of any other type are ignored.
        when (type) {
            // Opens the author's profile
            4 -> activityViewModel.startFriendAccountActivity(message.author.id.toLong(), false, message.author.displayName)
        }
    }

    private fun observeNavigationResult() {
        val snackbarHelper = SnackbarHelper(requireActivity())
        viewModel.exitConversationLiveData.observeResult(viewLifecycleOwner, { result ->
            when {
                result.isSuccess -> {
                    val navController = findNavController()
                    // Inclusive popUpTo removes the existing messages destination and everything
                    // above it, so Back cannot return to the chat that was just left.
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.navigation_messages, true)
                        .build()
                    navController.navigate(R.id.navigation_messages, null, navOptions)
                }
                else -> snackbarHelper.showMessage(getString(R.string.error_generic))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen reloads the conversation and shows
        // the progress view again.
        viewModel.sendConversationPush()
        onReloadRequested()
    }

    @SuppressLint("SetTextI18n")
    private fun bindConversation(conversation: Conversation) {
        this.conversation = conversation
        adapter.setExtraPadding(conversation.isParty)
        // Loading messages is chained here, so messages are only requested once a conversation has
        // been received.
        viewModel.loadMessages(viewModel.getConversationId().toString())
        viewModel.markMessageRead(conversation.lastMessage)

        // Both are reset first so a rebind clears state from an earlier conversation; with a
        // single other member, only avatar2 stays visible.
        avatarMoreView?.visibility = View.GONE
        avatar3View?.visibility = View.GONE

        // return@let skips the image load when the avatar view is missing.
        conversation.self?.user?.let { ImageLoader.loadApiImage(it.avatar, avatarView ?: return@let) }

        conversation.others.takeIf { it.isNotEmpty() }?.let { others ->
            val firstOtherUser = others.first().user
            avatar2View?.let { firstOtherUserView ->
                ImageLoader.loadApiImage(firstOtherUser.avatar, firstOtherUserView)
            }
            if (others.size == 2) {
                val secondOtherUser = others[1].user
                avatar3View?.let { secondOtherUserView ->
                    ImageLoader.loadApiImage(secondOtherUser.avatar, secondOtherUserView)
                }
                avatarMoreView?.visibility = View.GONE
                avatar3View?.visibility = View.VISIBLE
            }
            if (others.size > 2) {
                avatarMoreView?.visibility = View.VISIBLE
                avatar3View?.visibility = View.GONE
                // The count uses memberships, not others; for example, 5 memberships show "+3".
                avatarMoreView?.text = "+" + (conversation.memberships.size - 2)
            }
        }
        // The title lives in the activity's toolbar; nothing is set if that view is absent.
        requireActivity().findViewById<TextView>(R.id.toolbar_text)?.text = conversation.othersText.toString()
    }

    // Opens the member list of a group chat, or the other user's profile otherwise
    override fun onToolbarClicked(): Boolean = when {
        // A group chat returns true after opening the member list; a one-to-one chat returns false
        // even after opening the profile, and also when there is no other user.
        conversation?.isParty == true -> {
            // conversation is non-null here because this branch needs isParty to be true.
            activityViewModel.openChatMembers(conversation!!.others.map { it.user })
            true
        }
        else -> {
            val other = conversation?.other ?: return false
            val userId = other.user.id.toLong()
            val displayName = other.user.displayName
            activityViewModel.startFriendAccountActivity(userId, false, displayName)
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Created after bindViews and before the observers below, because the messages and
        // conversation observers use the adapter.
        adapter = ChatMessageAdapter(viewModel::isCurrentUser, ::onChatMessageClicked)
        recyclerView?.adapter = adapter

        // Group chats get the members/exit dropdown; other chats have that toolbar button hidden.
        viewModel.getConversationLiveData().observe(viewLifecycleOwner, {
            if (it.isParty) {
                showConversationMenu()
            } else {
                hideThreeDotsButton()
            }
            bindConversation(it)
        })

        viewModel.getSendMessageErrorLiveData().observe(viewLifecycleOwner, {
            showSnackbar(getString(R.string.fm_cant_send_message))
        })

        viewModel.getMessagesLiveData().observe(viewLifecycleOwner, {
            if (it.list.isNotEmpty()) {
                // Holds the id of the first list element; it stays 0 until a non-empty list
                // arrives.
                lastMessageId = it.list[0].id.toLong()
                emptyLayout?.visibility = View.GONE
            } else {
                emptyLayout?.visibility = View.VISIBLE
            }

            adapter.setList(it)
            // Ends both the pull-to-refresh and the progress view started by onReloadRequested.
            setRefreshing(false)
            setProgressVisibility(false)
            // Marks the last element of the delivered list as read; an empty list marks nothing.
            it.list.lastOrNull()?.let { viewModel.markMessageRead(it) }
        })

        // Pairs with the unsubscribe in onDestroyView, so the widget only listens while the view
        // exists.
        messageInputWidget?.bind(this, viewModel.getInputWidgetVM())
    }

    private fun showConversationMenu() {
        observeNavigationResult()
        showMembersMenu()
    }

    private fun hideThreeDotsButton() {
        activity?.findViewById<View>(R.id.three_dots_user_profile)?.apply {
            visibility = View.GONE
        } ?: return
    }

    private fun showSnackbar(message: String) {
        val recyclerView = recyclerView ?: return
        // Returns silently when the recycler view or the scope is unavailable, so the error is not
        // shown.
        val scope = createFragmentScope() ?: return
        val snackBar = scope.showHtmlMessage(recyclerView, message, textColor = ColorRole.POST_TINT.colorInt(recyclerView.context), backgroundColor = ColorRole.POST_BACKGROUND.colorInt(recyclerView.context))
        snackBar?.view?.apply {
            // Assumes the snackbar sits in a CoordinatorLayout, and the cast throws otherwise; the
            // snackbar is then moved to the top of the screen.
            val params = layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.TOP
            layoutParams = params
        }
    }

    override fun createLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(activity).apply {
            // Stacks items from the bottom, so a short conversation sits next to the input rather
            // than at the top.
            stackFromEnd = true
        }

    override fun onNearEndReached() {
        // Skips the request while the adapter reports a load in progress, so the same page is not
        // fetched twice.
        if (adapter.isLoading()) {
            return
        }

        viewModel.loadMessagesNextPage()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_messages_chat

    override fun onReloadRequested() {
        setProgressVisibility(true)
        viewModel.loadConversation()
    }

    private fun setProgressVisibility(shown: Boolean) {
        progressContainer?.visibility = if (shown) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        messageInputWidget?.unsubscribe()
    }

    override fun handleDeepLink(arguments: DeepLinkArguments?): Boolean {
        // The result is false only when the link's id equals this conversation's id; a null
        // argument compares a null id.
        val passedIdIsCurrentConversationId = arguments?.params?.id == viewModel.getConversationId()
        return !passedIdIsCurrentConversationId
    }

    private fun showMembersMenu() {
        // Builds a new popup each time it runs and replaces the button's click listener, so only
        // the latest popup opens.
        activity?.findViewById<View>(R.id.three_dots_user_profile)?.let { topRightButton ->
            val showMembers = DropdownPopup.Item(ID_MEMBERS, getString(R.string.search_members))
            val exitConversation = DropdownPopup.Item(ID_EXIT, getString(R.string.exit_conversation))
            val dropdownPopup = DropdownPopup(topRightButton, listOf(showMembers, exitConversation))
            dropdownPopup.setOnItemSelected {
                when (it) {
                    showMembers -> {
                        // Reuses the toolbar handler, which opens the member list for a group
                        // chat.
                        onToolbarClicked()
                    }
                    exitConversation -> showExitConversationDialog()
                }
            }
            topRightButton.visibility = View.VISIBLE
            topRightButton.setOnClickListener { dropdownPopup.show() }
        }
    }

    private fun showExitConversationDialog() {
        requireContext().createDialog {
            it.setTitle(getString(R.string.exit_and_delete_conversation))
            it.setMessage(getString(R.string.exit_conversation_dialog_message))
            it.setRetryText(getString(R.string.exit_conversation_dialog_action))
            it.setButtonText(getString(R.string.cancel_button))
            // The outcome of the exit comes back through exitConversationLiveData, which
            // observeNavigationResult handles.
            it.onRetryClick { viewModel.exitConversation2(conversationId) }
        }.show()
    }

    override fun createLayoutConfig(): ActionBarSettings? = ActionBarSettings.createBackFromText(conversationName)

    override fun getSpanCount(): Int = 8

    override fun getResourceId(): Int = appComponent().getColor("post_background")

    companion object Factory {
        private const val KEY_ID = "ID"
        private const val KEY_NAME = "NAME"
        private const val ID_MEMBERS = "show_members"
        private const val ID_EXIT = "exit_conversation"
        // The name key is only written when a name is given; onCreate then falls back to an empty
        // string.
        fun newArguments(conversationId: Long, conversationName: String?): Bundle = bundleOf(KEY_ID to conversationId).apply {
            conversationName?.let { putString(KEY_NAME, conversationName) }
        }
    }

    /**
     * Concrete subclass marked for Hilt injection; the outer class is abstract, so this is the
     * type to instantiate.
     */
    @AndroidEntryPoint
    class EntryPoint : HiltChatFragment()
}
