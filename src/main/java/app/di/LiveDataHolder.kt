package app.di

import androidx.lifecycle.LiveData
import events.MutableEventLiveData

/**
 * Open so subclasses can intercept setValue; callers only get the read-only LiveData view.
 */
open class LiveDataHolder<T> {

    private val liveData = MutableEventLiveData<T>()

    open fun setValue(value: T) {
        liveData.value = value
    }

    fun getLiveData(): LiveData<T> {
        return liveData
    }

}
