/*
 * Deletes a comment through the repository and reports the result on screen. The request runs on
 * the IO scheduler and its callbacks run on the main thread. On failure a snackbar shows a generic
 * error when the device is offline, or the throwable's own error otherwise. On success a
 * confirmation message goes into the shared pipe and then the caller's callback runs. The returned
 * Disposable lets the caller cancel the request.
 */
package app.comments

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.network.redirect.ConnectivityChecker
import app.divider.SnackbarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import view.findFragmentActivity

class DeleteCommentTask(private val context: Context,
                        private val commentsRepositoryV2: CommentsRepositoryV2,
                        private val message: MutableLiveData<MessagePipe.Message>) : MessagePipe {

    override fun getMessage() = message

    fun deleteComment(commentId: String, success: () -> Unit): Disposable {
        // The helper is null when the context has no FragmentActivity, and then errors show
        // nothing.
        val helper = context.findFragmentActivity()?.let { SnackbarHelper(it) }
        val helperRef = WeakReference(helper)

        return commentsRepositoryV2
                .deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ throwable ->
                    if (!ConnectivityChecker.isConnected(context)) {
                        // Offline is checked at failure time, not when the request starts, so
                        // losing the connection mid-request still gets the generic message.
                        helperRef.get()?.showDefaultError()
                    } else {
                        helperRef.get()?.showError(throwable)
                    }
                }) {
                    // The confirmation is posted before success() runs, so it is queued even if
                    // the callback tears the screen down.
                    postMessage(context.getString(R.string.delete_comment_confirmation))
                    success()
                }
    }
}
