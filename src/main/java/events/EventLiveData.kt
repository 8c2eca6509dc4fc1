package events

import androidx.lifecycle.MutableLiveData
import app.core.data.SingleUseEvent

/**
 * setValue must run on the main thread; observers see the event before this returns.
 */
fun <T> MutableLiveData<SingleUseEvent<T>>.setEvent(content: T) {
    value = SingleUseEvent(content)
}

/**
 * setValue must run on the main thread; the result is handed out once through the Event.
 */
fun <T> MutableLiveData<Event<T>>.setFromResult(result: T) {
    value = Event(result)
}
