/*
 * Shows the live-stream chat: the layout's RecyclerView gets a bubble-style LiveChatAdapter, which
 * ChatMessagesObserver fills from the ChatViewModel's messages LiveData. The view model is built
 * lazily on first read, through a factory that wraps the injected provider, so injection must
 * happen before onViewCreated touches it. Each resume asks the view model to retry a pending
 * message.
 */
package uk.co.valroro.domain.livechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.ChatViewModel
import app.chat.LiveChatAdapter

import app.ui.window.BaseViewModelFactory as ViewModelFactory


import javax.inject.Inject
import javax.inject.Provider

abstract class ArtistLiveStreamChatFragment : Fragment() {
    @Inject
    lateinit var chatViewModelProvider: Provider<ChatViewModel>

    /**
     * ViewModelProvider keeps one ChatViewModel per fragment scope, so the injected provider is
     * called only when none exists yet.
     */
    val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(ChatViewModelSupplier(chatViewModelProvider))).get(ChatViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(uk.co.valroro.cvgnation.R.layout.fragment_artist_livestream_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val chatAdapter = LiveChatAdapter(bubbleStyle = true)

        with(view.requireViewById<RecyclerView>(uk.co.valroro.cvgnation.R.id.live_chat_view)) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = chatAdapter
        }

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // each recreated view adds exactly one.
        viewModel.messages.observe(
            viewLifecycleOwner, Observer(ChatMessagesObserver(chatAdapter))
        )
    }

    override fun onResume() {
        super.onResume()
        viewModel.retryPendingMessage()
    }

    class EntryPoint : ArtistLiveStreamChatFragmentBase()

}
