/*
 * Owns the store subscription for the filters screen. loadFilters subscribes only when the store
 * holds no filters and otherwise clears them. The view model acts as the MessagePipe handed to the
 * store, exposing one LiveData for messages. onCleared disposes the current subscription.
 */
package uk.co.valroro.domain.members.filters

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import app.members.filters.FiltersStore
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe

class FiltersActivityVM(private val filtersDataSource: FiltersStore) : ViewModel(), MessagePipe {
    /**
     * Starts disposed so onCleared can dispose it even if no subscription was made.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun onCleared() {
        disposable.dispose()
    }

    private val messageLiveData = MutableLiveData<MessagePipe.Message>()

    override fun getMessage(): MutableLiveData<MessagePipe.Message> = messageLiveData

    fun loadFilters() {
        if (!filtersDataSource.hasFilters()) {
            subscribeToFilters()
        } else {
            filtersDataSource.clearFilters()
        }
    }

    fun subscribeToFilters() {
        disposable = filtersDataSource.subscribeToFilters(this)
    }
}
