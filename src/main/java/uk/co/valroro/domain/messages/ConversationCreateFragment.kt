/*
 * Lets the user pick friends and start a conversation with them. Clicks from the friends adapter
 * add or remove name chips in a flow layout, each tagged with the friend id. The next button is
 * enabled only while at least one chip exists. Typing two or more characters runs a search and
 * shows the progress bar until the friends result arrives. Pressing next creates a conversation
 * from the adapter's selected ids, and the conversation result opens that chat.
 */
package uk.co.valroro.domain.messages

import android.content.Context.INPUT_METHOD_SERVICE
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import chat.Comment2
import app.chat.view.FriendsViewModel
import app.chat.view.NewConversationAdapter
import app.divider.SnackbarHelper
import app.keyboard.KeyboardWatcher
import app.menu.disposeIfAttached
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import javax.inject.Provider
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class ConversationCreateFragment : Comment2() {

    override fun getSpanCount() = 8

    override fun getLayoutResId(): Int {
        return R.layout.fragment_fm_new_conversation
    }

    private lateinit var searchBox: EditText
    private lateinit var flowLayout: ViewGroup
    private lateinit var nextButton: View
    private lateinit var keyboardOpenCloseDetector: KeyboardWatcher
    private lateinit var searchIcon: View
    private lateinit var progressBar: View

    /**
     * Must be assigned before viewModel is first read in onViewCreated or onResume, otherwise
     * reading this lateinit property throws.
     */
    lateinit var viewModelProvider: Provider<FriendsViewModel>

    /**
     * Lazy, so the lookup runs on first use when the fragment is attached; scoped to this
     * fragment, so the same view model instance is returned across view recreations.
     */
    private val viewModel: FriendsViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get))
            .get(FriendsViewModel::class.java)
    }

    /**
     * Created with the fragment rather than with its view, so the selection it holds outlives view
     * recreation; onViewCreated relies on this to rebuild the chips.
     */
    private val friendsAdapter = NewConversationAdapter(::onFriendClicked)

    /**
     * Action 2 adds a chip, action 3 removes one, and any other value is ignored.
     */
    private fun onFriendClicked(friend: Friend, action: Int) {
        when (action) {
            2 -> {
                addFriendChip(friend)
            }

            3 -> {
                removeFriendChip(friend)
            }

            else -> {
            }
        }
    }

    fun onContentLoaded() {}

    override fun onPause() {
        super.onPause()
        // Pairs with loadFriends in onResume, so each pause and resume cycle clears the view model
        // and then loads again.
        viewModel.clear()
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadFriends()
    }

    override fun onNearEndReached() {
        // Skips the request while the adapter reports it is loading, so repeated near-end
        // callbacks do not ask for the same next page more than once.
        if (friendsAdapter.isLoading()) return
        viewModel.loadNextFriendsPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Watches the activity's content root rather than this fragment's view; it is started here
        // and stopped in onDestroyView, which onBackPressed relies on.
        val root = requireActivity().findViewById<View>(android.R.id.content)!!
        keyboardOpenCloseDetector = KeyboardWatcher(root)
        keyboardOpenCloseDetector.listenForKeyboard()

        return view
    }

    override fun onDestroyView() {
        keyboardOpenCloseDetector.stopListening()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The next button lives in the activity's layout, not in this fragment's view, and the
        // non-null assertion throws if it is missing.
        nextButton = activity?.findViewById<View>(R.id.next_button)!!
        searchBox = view.findViewById<EditText>(R.id.fm_search_box)!!
        searchIcon = view.findViewById<View>(R.id.ic_search)!!
        progressBar = view.findViewById<View>(R.id.progress)!!
        flowLayout = view.findViewById<ViewGroup>(R.id.flow_layout)!!

        searchBox.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // nothing
            }

            override fun afterTextChanged(s: Editable) {

                val searchText = s.toString()

                when {
                    // Search when text is longer than 1.
                    searchText.length >= 2                                             -> {
                        // Hidden again only when friendsResult emits.
                        toggleLoadingViews(true)
                        viewModel.searchFriends(searchText)
                    }

                    // Reload the first page when the box is cleared.
                    searchText.isEmpty()                                               -> {
                        viewModel.loadFirstFriendsPage()
                    }
                }
            }
        })

        val recyclerView = recyclerView
        recyclerView?.adapter = friendsAdapter

        viewModel.conversationResult.observe(viewLifecycleOwner, Observer { conversation ->
            if (conversation != null) {
                // The conversation id is converted to Long for the navigator, and the chat opens
                // with the conversation's othersText.
                AppNavigator.from(requireActivity()).openChat(conversation.id.toLong(), conversation.othersText)
            }
        })

        viewModel.errorResult.observe(viewLifecycleOwner, Observer {
            val context = requireActivity()
            if (ConnectivityChecker.isConnected(context)) {
            } else {
                disposeIfAttached()
            }
        })

        viewModel.friendsResult.observe(viewLifecycleOwner, Observer { list ->
            toggleLoadingViews(false)
            // A null list leaves the adapter unchanged, but the loading views are still turned
            // off.
            list?.let(friendsAdapter::setList)
        })

        nextButton.setOnClickListener {
            // The ids come from the adapter's selection, not from the chips.
            val friendIds = friendsAdapter.getSelectedFriendIds()
            viewModel.createConversation(friendIds)
        }

        updateNextButtonState()

        // The friends stream is joined before the first page is asked for, so a page that comes back
        // before the screen resumes is not lost.
        viewModel.loadFriends()
        viewModel.loadFirstFriendsPage()

        // The flow layout is new after view recreation, but the adapter still holds the selection,
        // so the chips are rebuilt from it; each addFriendChip call updates the next button.
        flowLayout.removeAllViews()
        friendsAdapter.getSelectedFriends().forEach { friend ->
            addFriendChip(friend)
        }
    }

    override fun onShowAnimationEnd() {
        // Posting waits until the search box is attached and laid out before focus is requested
        // and the keyboard is forced open.
        searchBox.post {
            searchBox.requestFocus()
            val imm = requireActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED)
        }
    }

    override fun onBackPressed(): Boolean {
        // While the keyboard is open, back only hides it and consumes the event; once it is
        // closed, back goes to the superclass.
        if (keyboardOpenCloseDetector.isKeyboardOpen()) {
            val imm = requireActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchBox.windowToken, 0)
            return true
        }
        return super.onBackPressed()
    }

    override fun createLayoutConfig(): ActionBarSettings? {
        return ActionBarSettings.createNewMessage(requireContext())
    }

// ------------------------------------ PRIVATE METHODS ------------------------------------------------------------ //

    private fun removeFriendChip(friend: Friend) {

        // Chips are matched by the tag that addFriendChip set to friend.id.
        for (i in 0..flowLayout.childCount) {
            val view = flowLayout.getChildAt(i) ?: continue
            if (friend.id == view.tag) {
                flowLayout.removeView(view)
            }
        }

        updateNextButtonState()
    }

    private fun addFriendChip(friend: Friend) {

        // Caps selection at 50 chips. A 51st pick is deselected in the adapter and a message is
        // shown, and no chip is added.
        if (flowLayout.childCount >= 50) {
            friendsAdapter.removeFriend(friend)
            SnackbarHelper(requireActivity()).showMessage("You can select a maximum of 50 members")
            return
        }

        val layoutInflater = LayoutInflater.from(flowLayout.context)
        val viewModelChip = layoutInflater.inflate(R.layout.view_multiselect_dropdown_chip, flowLayout, false)
        val textView = viewModelChip.findViewById<View>(R.id.label) as TextView

        viewModelChip.tag = friend.id

        textView.text = friend.displayName
        // Tapping a chip deselects the friend in the adapter as well as removing the chip, which
        // keeps the two in step.
        viewModelChip.setOnClickListener {
            friendsAdapter.removeFriend(friend)
            removeFriendChip(friend)
        }

        flowLayout.addView(viewModelChip)
        updateNextButtonState()
    }

    private fun toggleLoadingViews(loading: Boolean) {
        searchIcon.visibility = if (loading) View.GONE else View.VISIBLE
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun updateNextButtonState() {
        // Enabled exactly when at least one chip is present.
        nextButton.isEnabled = flowLayout.childCount > 0
    }

    companion object
}
