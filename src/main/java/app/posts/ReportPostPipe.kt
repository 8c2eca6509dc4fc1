package app.posts

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.u_2
import app.dialog.AlertDialogs
import ef.a
import ef.j
import java.lang.ref.WeakReference
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import app.divider.SnackbarHelper
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.ReportPostRequest

/**
 * Shows the report dialog and sends the report when the user submits a reason.
 */
@Suppress("unused")
class ReportPostPipe(
    private val activity: FragmentActivity,
    private val postsRepository: PostsRepositoryV2,
    override val message: u_2<MessagePipe.Message>
) : MessagePipe {

    /**
     * The returned handle collects the request, so disposing it cancels a report still in flight.
     */
    fun showReportDialog(postId: String): je.c_2 {
        // The helper is held weakly so a pending request does not keep the activity alive after it
        // is destroyed; once collected, no snackbar is shown.
        val snackbarHelper: WeakReference<SnackbarHelper> = WeakReference(SnackbarHelper(activity))
        return je.b_2().apply {
            AlertDialogs.showTextInputDialog(
                context = activity,
                title = activity.getString(R.string.report_post_title),
                message = activity.getString(R.string.report_post_msg),
                hint = activity.getString(R.string.post_report_text_hint)
            ) { reason, hideOwnerPost ->
                postsRepository.reportPost(
                    ReportPostRequest(reason, postId, hideOwnerPost)
                )
                    .t0(ff.a_2.c())
                    .f0(ie.a_2.a())
                    // unwrap the Either so that a failed report ends up in onError
                    .L {
                        // getOrThrow turns a failed Either into an exception so the onError branch
                        // handles it.
                        fe.o_2.W { it.getOrThrow() }
                    }
                    .j(
                        onError = {
                            when {
                                // While connected a generic error is shown; otherwise the error
                                // itself is passed to the helper.
                                !ConnectivityChecker.isDisconnected(activity) -> {
                                    snackbarHelper.get()?.showDefaultError()
                                }
                                else -> {
                                    snackbarHelper.get()?.showError(it)
                                }
                            }
                        }, onNext = {
                            if (hideOwnerPost) {
                                // When the reporter chose to hide the post, the screen showing it
                                // is closed instead of confirming.
                                AppNavigator.from(activity).navigateBack()
                            } else {
                                postMessage(activity.getString(R.string.report_post_confirmation))
                            }
                        }
                    )
                    .a(this)
            }
        }
    }
}
