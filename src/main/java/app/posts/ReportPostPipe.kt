/*
 * Shows a text-input dialog for reporting a post, then sends the report once the user confirms and
 * reacts to the outcome. The request runs on the io scheduler with results on the main thread. Its
 * subscription joins the CompositeDisposable returned to the caller, so disposing that cancels a
 * report in flight. On success it either navigates back, when the user chose hideOwnerPost, or
 * posts a confirmation message. On failure it shows a snackbar error.
 */
package app.posts

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.dialog.AlertDialogs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import app.divider.SnackbarHelper
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.ReportPostRequest
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

@Suppress("unused")
class ReportPostPipe(
    private val activity: FragmentActivity,
    private val postsRepository: PostsRepositoryV2,
    private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    override fun getMessage() = message

    fun showReportDialog(postId: String): Disposable {
        // The helper is held by the request callbacks until the request ends or is disposed.
        val snackbarHelper = SnackbarHelper(activity)
        // The composite is empty when returned, and the request is added only when the dialog
        // callback fires. If the caller has already disposed it, addTo disposes the new request at
        // once.
        return CompositeDisposable().apply {
            AlertDialogs.showTextInputDialog(
                context = activity,
                title = activity.getString(R.string.report_post_title),
                message = activity.getString(R.string.report_post_msg),
                hint = activity.getString(R.string.post_report_text_hint)
            ) { reason, hideOwnerPost ->
                postsRepository.reportPost(
                    ReportPostRequest(reason, postId, hideOwnerPost)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    // unwrap the Either so that a failed report ends up in onError
                    .flatMap {
                        // getOrThrow returns the success value or throws, and fromCallable turns
                        // that throw into an onError signal.
                        Observable.fromCallable { it.getOrThrow() }
                    }
                    .subscribeBy(
                        onError = {
                            when {
                                // Connected devices get the generic error. Only when offline is
                                // the throwable itself passed to showError.
                                ConnectivityChecker.isConnected(activity) -> {
                                    snackbarHelper.showDefaultError()
                                }
                                else -> {
                                    snackbarHelper.showError(it)
                                }
                            }
                        }, onNext = {
                            if (hideOwnerPost) {
                                // With hideOwnerPost set, the screen is left rather than showing a
                                // confirmation.
                                AppNavigator.from(activity).navigateBack()
                            } else {
                                // Without hiding, the user stays on the screen and gets the
                                // confirmation through the message LiveData.
                                postMessage(activity.getString(R.string.report_post_confirmation))
                            }
                        }
                    )
                    .addTo(this)
            }
        }
    }
}
