/*
 * Connects a fragment's live-stream chat screen to a chat view model and a stream view model,
 * driven by lifecycle events. On ON_CREATE it looks up the views, attaches the list adapter and
 * message input, and starts observing messages, connection status, send failures and stream state.
 * On ON_DESTROY it unsubscribes the input widget. Stream state decides whether the comment bar or
 * the premium overlay shows, and connection status becomes text on the input widget.
 */
package uk.co.valroro.domain.livechat

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.SubscriptionPlan
import app.dialogs.DialogBuilder
import app.dialogs.showDialogFromFragment
import app.messageinput.MessageInputWidgetViewModel as MessageInputWidgetVM
import app.core.data.observeEvent
import app.chat.ChatViewModel
import app.chat.LiveChatAdapter
import app.chat.LiveStreamViewModel
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.chat.model.ChatConnectionStatus
import uk.co.valroro.domain.input.MessageInputWidget
import uk.co.valroro.feature.account.ui.checkEmailConfirmedInFragment

class LiveStreamChatView(
    private val fragment: Fragment,
    private val viewModel: ChatViewModel,
    private val liveStreamViewModel: LiveStreamViewModel,
    private val onPaywallClicked: (List<SubscriptionPlan>) -> Unit
) : LifecycleEventObserver {

    /**
     * These lateinit fields are set only in setupChat, so ON_CREATE must arrive before ON_DESTROY
     * or any observer callback, or access throws.
     */
    private lateinit var commentLayout: View
    private lateinit var premiumOverlay: View
    private lateinit var premiumContentCta: View

    private lateinit var chatView: RecyclerView
    private lateinit var writeComment: MessageInputWidget
    private lateinit var chatAdapter: LiveChatAdapter
    private lateinit var messageInputWidgetVM: MessageInputWidgetVM

    /**
     * requireView throws when the fragment has no view, so setupChat may run only once the view
     * exists; the first result is then cached.
     */
    private val rootView: View by lazy { fragment.requireView() }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            setupChat(source)
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            writeComment.unsubscribe()
        }
    }

    private fun setupChat(owner: LifecycleOwner) {
        val context = rootView.context

        // The layout must contain all five ids, since a missing view makes the !! throw.
        chatView = rootView.findViewById<RecyclerView>(R.id.live_chat_view)!!
        writeComment = rootView.findViewById<MessageInputWidget>(R.id.write_comment)!!
        commentLayout = rootView.findViewById<View>(R.id.bottom_bar)!!

        premiumContentCta = rootView.findViewById<View>(R.id.premium_content_cta_chat)!!
        premiumOverlay = rootView.findViewById<View>(R.id.premium_overlay_chat)!!

        chatView.layoutManager = LinearLayoutManager(context)
        chatAdapter = LiveChatAdapter(bubbleStyle = false)
        chatView.adapter = chatAdapter

        // The input view model is created before the observers, because showConnectionStatus
        // writes its statusText.
        messageInputWidgetVM = MessageInputWidgetVM(viewModel)
        writeComment.setSingleLineMode()
        writeComment.bind(owner, messageInputWidgetVM)

        // A null list is skipped, so the adapter keeps showing the previous messages.
        viewModel.messages.observe(owner) { messages ->
            if (messages != null) {
                chatAdapter.setList(newList = messages)
            }
        }

        viewModel.connectionStatus.observe(owner) { status ->
            if (status != null) {
                showConnectionStatus(status)
            }
        }

        // Each event delivered through observeEvent opens the failure dialog built by
        // CommentFailureDialog.
        viewModel.sendResult.observeEvent(owner) {
            this.fragment.showDialogFromFragment(builder = CommentFailureDialog(context)).show()
        }

        this.fragment.checkEmailConfirmedInFragment()
        observeChatState(owner)
    }

    private fun observeChatState(owner: LifecycleOwner) {
        liveStreamViewModel.state.observe(owner) {
            // Ready and preparing both count as unlocked, and any pending message is retried then.
            // Error and Loading leave the views as they are.
            if (it is LiveStreamViewModel.State.Available.StreamReady || it is LiveStreamViewModel.State.Available.PreparingStream) {
                updatePremiumState(emptyList())
                viewModel.retryPendingMessage()
            } else if (it is LiveStreamViewModel.State.Available.BehindPaywall) {
                updatePremiumState(it.requiredSubscriptions)
            } else if (it is LiveStreamViewModel.State.Error) {
                // nothing to do for errors
            } else if (it == LiveStreamViewModel.State.Loading) {
                // nothing to do while loading
            }
        }
    }

    private fun updatePremiumState(list: List<SubscriptionPlan>) {
        // For an empty list, the bar is VISIBLE, the overlay GONE and setRoomAvailableSoon gets
        // true. For two required plans, the bar is GONE, the overlay VISIBLE, and a click passes
        // those two plans on.
        val unlocked = list.isEmpty()
        commentLayout.visibility = if (unlocked) View.VISIBLE else View.GONE
        premiumOverlay.visibility = if (unlocked) View.GONE else View.VISIBLE
        chatAdapter.setRoomAvailableSoon(unlocked)
        // Each call replaces the listener, so a click always sends the latest list.
        premiumContentCta.setOnClickListener {
            onPremiumClick(list, it)
        }
    }

    private fun onPremiumClick(requiredSubscriptions: List<SubscriptionPlan>, view: View) {
        onPaywallClicked.invoke(requiredSubscriptions)
    }

    private fun showConnectionStatus(status: ChatConnectionStatus) {
        // keyed by the enum constant's position
        val statusText: Int? = when (status.ordinal) {
            // The mapping depends on the declaration order of ChatConnectionStatus, so reordering
            // its constants changes the text. Ordinal 2, or any other unlisted value, gives null.
            6, 5 -> R.string.new_comment
            0 -> R.string.requires_premium_user
            1 -> R.string.live_chat_too_full
            3 -> R.string.live_chat_connecting
            4 -> R.string.live_chat_unable_to_connect

            else -> null
        }
        // A null resource id sets null text, and any other id is resolved through the view's
        // context, so ordinal 4 shows live_chat_unable_to_connect.
        messageInputWidgetVM.statusText = statusText?.let(rootView.context::getString)
    }

    /**
     * Passed as the builder function to showDialogFromFragment, it fills in the title, message and
     * positive button text from string resources.
     */
    private class CommentFailureDialog(
        private val context: Context
    ) : (DialogBuilder) -> Unit {

        override fun invoke(builder: DialogBuilder) {
            builder.title = this.context.getString(R.string.live_stream_comment_fail)
            builder.setMessage(this.context.getString(R.string.live_stream_comment_fail_desc))
            builder.setPositiveText(this.context.getString(R.string.ok_button))
        }
    }
}
