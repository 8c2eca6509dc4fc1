/*
 * send marks the input as sending and hands the text on. The receiver ends the cycle with
 * clearInput, which resets sending and emits on sendEvents.
 */
package app.messageinput

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * State of a message input: whether a send is in progress, the error hint that locks the input,
 * and a stream that emits each time the input is to be cleared. Submitted text goes to the
 * ChatInteractions given.
 */
class MessageInputWidgetViewModel(
  private val chatInteractions: ChatInteractions
) {

  private val mutableSending = MutableLiveData(false)
  val sending: LiveData<Boolean> = mutableSending

  private val mutableErrors = MutableLiveData<String?>()
  val errors: LiveData<String?> = mutableErrors

  /**
   * Emits only to current subscribers; nothing is replayed to later ones.
   */
  private val sendEventsSubject = PublishSubject.create<Unit>()
  val sendEvents: Observable<Unit> = sendEventsSubject

  /** The connection status shown with the input; null when there is none to show. */
  var statusText: String? = null

  fun send(content: String) {
    // Uses setValue, so send must run on the main thread.
    mutableSending.value = true
    chatInteractions.sendMessage(this, content)
  }

  fun clearInput() {
    // postValue lets clearInput run on any thread. The false arrives on a later main-thread pass,
    // after sendEvents has already emitted.
    mutableSending.postValue(false)
    sendEventsSubject.onNext(Unit)
  }
}
