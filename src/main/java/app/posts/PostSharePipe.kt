/*
 * Requests a share link for a post and hands it to a callback, using the optional loading state's
 * share-progress flag to block overlapping requests. The flag is set before the repository call
 * and cleared again on both the success and error paths. A request made while the flag is set only
 * posts a processing message. Each subscription is handed to the request trash.
 */
package app.posts

import android.app.Application
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import app.social.LoadingState
import uk.co.valroro.disciple.core.kernel.messages.onError

class PostSharePipe(
    private val application: Application,
    private val requestTrash: RequestTrash,
    private val postRepository: PostsRepositoryV2,
    private val loadingState: LoadingState?,
    private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    override fun getMessage() = message

    fun requestShareLink(postId: String, onShareLink: (ShareLink) -> Unit) {
        when {
            // Without a loading state there is no flag to guard with, so the request stops here
            // with an error message and never reaches the repository.
            loadingState == null -> {
                onError(BasicError(errorMessage = application.getString(R.string.missing_social_model)))
            }
            loadingState.isShareProgressVisible -> {
                postMessage(application.getString(R.string.processing))
            }
            else -> {
                // The flag is raised before subscribing, so a second tap arriving mid-request
                // takes the processing branch above.
                loadingState.setShareProgressVisible(true)

                // The lookup runs on the io scheduler and results come back on the main thread,
                // where the callback and flag update run.
                requestTrash.addToTrash(
                    postRepository.getShareLink(postId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                onShareLink(it)
                                loadingState.setShareProgressVisible(false)
                            },
                            {
                                // The block passed here clears the flag, so a failed request does
                                // not leave later requests stuck on the processing message.
                                onError(it) { loadingState.setShareProgressVisible(false) }
                            }
                        )
                )
            }
        }
    }
}
