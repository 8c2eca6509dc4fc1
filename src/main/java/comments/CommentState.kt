/*
 * Holds observable UI state for posting a comment: submit marks loading and hands the content to
 * an optional listener, which later reports back through postError or reset.
 */
package comments

import androidx.lifecycle.MutableLiveData
import io.reactivex.subjects.PublishSubject

class CommentState(private val listener: CommentListener? = null) {

    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()
    val resultSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    /**
     * Initial values are set synchronously so observers never see an unset state.
     */
    init {
        loading.setValue(false)
        errorMessage.setValue(null)
    }


    fun postError(message: String?) = errorMessage.postValue(message)

    fun reset() {
        loading.postValue(false)
        resultSubject.onNext(true)
        errorMessage.postValue(null)
    }

    fun submit(content: String) {
        loading.setValue(true)
        listener?.onCommentSubmitted(this, content)
    }
}
