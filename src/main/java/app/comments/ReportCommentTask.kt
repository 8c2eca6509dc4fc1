/*
 * Sends a comment report through the repository and reacts to the outcome. The request runs on the
 * IO scheduler and its callbacks run on the main thread. Failures show a snackbar: a generic error
 * when offline, or the throwable's own error otherwise. On success the request's block flag
 * decides whether the user is navigated back from the current screen, and a confirmation string is
 * posted into the shared message pipe. The returned Disposable lets the caller cancel the request.
 */
package app.comments

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.nav.AppNavigator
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
import uk.co.valroro.disciple.core.repository.comments.ReportCommentRequest

class ReportCommentTask(private val activity: FragmentActivity,
                        private val commentsRepositoryV2: CommentsRepositoryV2,
                        private val message: MutableLiveData<MessagePipe.Message>) : MessagePipe {

    override fun getMessage() = message

    fun reportComment(reportCommentRequest: ReportCommentRequest): Disposable {
        val helper = SnackbarHelper(activity)
        // The callbacks reach the helper only through this weak reference, so if it has been
        // cleared, no snackbar is shown.
        val helperRef = WeakReference(helper)

        return commentsRepositoryV2
                .reportComment(reportCommentRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ throwable ->
                    if (!ConnectivityChecker.isConnected(activity)) {
                        // Connectivity is checked after the failure, so a request that fails
                        // because the device went offline gets the generic error.
                        helperRef.get()?.showDefaultError()
                    } else {
                        helperRef.get()?.showError(throwable)
                    }
                }) { reportCommentStats ->
                    if (reportCommentRequest.block) {
                        AppNavigator.from(activity).navigateBack()
                    } else {
                        postMessage(activity.getString(R.string.report_post_confirmation))
                    }
                    postMessage(activity.getString(R.string.report_post_confirmation))
                }
    }
}
