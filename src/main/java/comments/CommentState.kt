package comments

import androidx.lifecycle.u_2
import io.reactivex.subjects.PublishSubject

class CommentState(private val listener: CommentListener? = null) {

    val loading = u_2<Boolean>()
    val errorMessage = u_2<String?>()
    val resultSubject: PublishSubject<Boolean> = PublishSubject.K0<Boolean>()

    init {
        loading.o(false)
        errorMessage.o(null)
    }


    fun postError(message: String?) = errorMessage.m(message)

    fun reset() {
        loading.m(false)
        // reset also emits true on resultSubject.
        resultSubject.d(true)
        errorMessage.m(null)
    }

    fun submit(content: String) {
        loading.o(true)
        // With no listener, loading stays true until reset is called.
        listener?.onCommentSubmitted(this, content)
    }
}
