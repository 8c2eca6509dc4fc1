/*
 * Tracks the loading flag and the count shown on a "next comments" row, and hands itself to the
 * controller once for each load.
 */
package app.comment

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class LoadMoreCommentsVM(private val controller: LoadMoreCommentsController,
                         private val initialCount: Int,
                         override val id: String = "NEXT_COMMENT") : WithEntityId {

    val loadingLiveData = MutableLiveData<Boolean>()
    val countLiveData = MutableLiveData<Int>()

    init {
        resetLoading()
        countLiveData.postValue(initialCount)
    }

    val isLoading: Boolean get() = loadingLiveData.value ?: false

    fun resetLoading() = loadingLiveData.setValue(false)

    /**
     * While the flag is true, further taps are ignored. The controller must call resetLoading once
     * the load ends, or the row stays locked.
     */
    fun loadMore() {
        if (loadingLiveData.value == false) {
            loadingLiveData.value = true
            controller.onLoadMoreComments(this)
        }
    }
}
