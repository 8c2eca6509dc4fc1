/*
 * Tracks the loading flag and count for a "next replies" row, and carries commentId and
 * nextPageUrl so the controller knows which page to fetch.
 */
package app.comment

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class LoadMoreRepliesVM(private val controller: LoadMoreRepliesController,
                        private val initialCount: Int,
                        val commentId: String,
                        val nextPageUrl: String,
                        override val id: String = "NEXT_REPLIES") : WithEntityId {

    val loadingLiveData = MutableLiveData<Boolean>()
    val countLiveData = MutableLiveData<Int>()

    /**
     * resetLoading uses setValue, so construction must happen on the main thread. The count is
     * posted and arrives later.
     */
    init {
        resetLoading()
        countLiveData.postValue(initialCount)
    }

    fun resetLoading() = loadingLiveData.setValue(false)

    fun loadMore() {
        if (loadingLiveData.value == false) {
            loadingLiveData.value = true
            controller.onLoadMoreReplies(this)
        }
    }
}
