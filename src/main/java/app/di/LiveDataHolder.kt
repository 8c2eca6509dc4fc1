/*
 * Keeps the MutableEventLiveData private, so values enter only through setValue and observers get
 * a read-only LiveData.
 */
package app.di

import androidx.lifecycle.LiveData
import app.core.data.MutableEventLiveData

open class LiveDataHolder<T> {

    private val liveData = MutableEventLiveData<T>()

    open fun setValue(value: T) {
        liveData.setValue(value)
    }

    fun getLiveData(): LiveData<T> {
        return liveData
    }

}
