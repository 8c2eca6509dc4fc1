/*
 * LiveData helpers that wrap values in SingleUseEvent, so each value reaches an observer callback
 * at most once, whichever observer reads it first.
 */
package app.core.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<SingleUseEvent<T>>.observeEvent(lifecycleOwner: LifecycleOwner, observer: (T) -> Unit) {
    observe(lifecycleOwner, Observer {
        it?.contentIfNotHandled?.let { result ->
            observer.invoke(result)
        }
    })
}

fun <T> MutableLiveData<SingleUseEvent<T>>.postEvent(res: T) {
    postValue(SingleUseEvent(res))
}

/**
 * A null res sets a null value, and setValue must be called on the main thread.
 */
fun <T: Any> MutableLiveData<SingleUseEvent<T>?>.postNullableEvent(res: T?) {
    val event = res?.let { SingleUseEvent(it) }
    setValue(event)
}
