package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import events.Event

/**
 * The observer runs once for each event, with its content; an event already handled (for example
 * redelivered to a recreated view) is skipped.
 */
fun <T> LiveData<Event<T>>.observeWith(owner: LifecycleOwner, observer: (T) -> Unit) =
    observe(owner) { event -> event?.getContentIfNotHandled()?.let(observer) }
