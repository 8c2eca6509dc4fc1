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
        previousCount.m(commentCount)
    }

    fun resetLoading() {
        loading.o(false)
    }

    fun loadMore() {
        // Runs only when the value is exactly false, so an unset value and an in-flight load both
        // block another request.
        if (loading.f() == false) {
            loading.o(true)
            controller.onRepliesRequested(this)
        }
    }

    /**
     * An unset value counts as not loading.
     */
    fun isLoading() = loading.f() ?: false
}
