/*
 * Emits one-shot events: SingleUseEvent synchronously, and Event through postValue.
 */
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
 * May be called from any thread (e.g. a network call's); observers get the result once, through
 * the Event, on the main thread.
 */
fun <T> MutableLiveData<Event<T>>.setFromResult(result: T) {
    // postValue keeps only the latest pending value, so results posted before the main thread runs
    // replace one another.
    postValue(Event(result))
}
