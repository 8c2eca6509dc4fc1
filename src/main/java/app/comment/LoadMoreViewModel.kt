/*
 * Tracks the loading flag and previous-comment count for the load-more row, and passes one request
 * at a time to the controller.
 */
package app.comment

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class LoadMoreViewModel(
        val controller: RepliesCallback,
        val commentCount: Int,
        override val id: String = "PREVIOUS_COMMENT"
) : WithEntityId {

    val loading = MutableLiveData<Boolean>()
    val previousCount = MutableLiveData<Int>()

    init {
        resetLoading()
        previousCount.postValue(commentCount)
    }

    fun resetLoading() {
        loading.setValue(false)
    }

    fun loadMore() {
        // Repeated taps while true are ignored until resetLoading sets it back to false.
        if (loading.value == false) {
            loading.setValue(true)
            controller.onRepliesRequested(this)
        }
    }

    fun isLoading() = loading.value ?: false
}
