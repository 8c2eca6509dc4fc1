/*
 * Bridges a ChatRepository to LiveData for the chat screen. On construction it posts
 * STREAM_FINISHED as the starting status. It then subscribes to the repository's message list and
 * connection-status streams and posts each emission to messages and connectionStatus, sending
 * stream errors to captureException. sendMessage does its work on the io scheduler and reports
 * failures as one-shot events. Every subscription goes into one CompositeDisposable, which
 * onCleared clears before calling unsubscribeFromPubnub.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.data.SingleUseEvent as Event
import app.messageinput.ChatInteractions
import app.messageinput.MessageInputWidgetViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.chat.model.ChatConnectionStatus
import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage

class ChatViewModel(
  private val chatRepository: ChatRepository
) : ViewModel(), ChatInteractions {

  /**
   * Holds the two init subscriptions and one subscription per sendMessage call, so that onCleared
   * can dispose all of them together.
   */
  private val disposables = CompositeDisposable()

  val messages = MutableLiveData<EndlessList<ChatMessage>>()
  val connectionStatus = MutableLiveData<ChatConnectionStatus>()
  /**
   * Only ever posted with true, after a failed send, so observers treat any event as a failure
   * signal.
   */
  val sendResult = MutableLiveData<Event<Boolean>>()

  init {
    // Gives connectionStatus a value before the repository emits; a later post from the status
    // stream replaces it.
    updateChatStatus(ChatConnectionStatus.STREAM_FINISHED)

    val messageObservable = chatRepository.messageList
      .doOnNext {
        Timber.d("chatRepository.chatMessages() emits $it")
      }
    // The message stream has no observeOn, so it may emit on any thread; postValue is allowed from
    // any thread.
    messageObservable.subscribeBy(
        { ChatViewModel::class.captureException(it, "chatStatus()") },
        onNext = messages::postValue
      ).addTo(
      disposables
    )

    val connectionObservable = chatRepository.connectionStatus
      .doOnNext {
        Timber.d("chatRepository.chatStatus() emits $it")
      }
    // Status emissions go through updateChatStatus, so they reach LiveData the same
    // thread-agnostic way as messages.
    connectionObservable.subscribeBy(
        { ChatViewModel::class.captureException(it, "chatStatus()") },
        onNext = this::updateChatStatus
      ).addTo(
      disposables
    )
  }

  /**
   * Input is cleared on success and on failure alike; only a failure, thrown or a Left result,
   * posts a one-shot Event(true) to sendResult.
   */
  override fun sendMessage(messageInputWidgetVM: MessageInputWidgetViewModel, content: String) {
    // The send runs on the io scheduler, and results come back on the main thread, where
    // clearInput can touch the view.
    val sendMessageObservable = chatRepository.sendMessage(content)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    // Each call adds another subscription to disposables; nothing removes it before onCleared.
    sendMessageObservable.subscribeBy(
            onError = {
              sendResult.postValue(Event(true))
              messageInputWidgetVM.clearInput()
            },
            onNext = {
              if (it.isLeft) sendResult.postValue(Event(true))
              messageInputWidgetVM.clearInput()
            }
        ).addTo(
        disposables
    )
  }

  public override fun onCleared() {
    // clear disposes every tracked subscription but leaves the composite usable, so the repository
    // streams stop posting before pubnub is unsubscribed.
    disposables.clear()

    chatRepository.unsubscribeFromPubnub()
  }

  /**
   * Restarts the pubnub subscription, then rejoins the livestream only when the repository has a
   * streamId; with a null streamId only the reset happens.
   */
  fun retryPendingMessage() {
    resetChat()
    chatRepository.streamId?.let { chatRepository.joinLivestream(it) }
  }

  fun resetChat() {
    // Unsubscribing first means the following subscribe starts from a fresh subscription rather
    // than adding to the old one.
    chatRepository.unsubscribeFromPubnub()
    chatRepository.subscribeToPubnub()
  }

  /**
   * Uses postValue, so it is callable from the init block, the status stream and outside callers
   * on any thread.
   */
  fun updateChatStatus(chatConnectionStatus: ChatConnectionStatus) {
    connectionStatus.postValue(chatConnectionStatus)
  }
}
