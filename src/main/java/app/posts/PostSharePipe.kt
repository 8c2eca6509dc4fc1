package app.posts

import android.app.Application
import androidx.lifecycle.u_2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import social.LoadingState

/**
 * Requests a share link for a post while using loadingState to keep only one request in flight at
 * a time.
 */
class PostSharePipe(
    private val application: Application,
    private val requestTrash: RequestTrash,
    private val postRepository: PostsRepositoryV2,
    private val loadingState: LoadingState?,
    override val message: u_2<MessagePipe.Message>
) : MessagePipe {

    fun requestShareLink(postId: String, onShareLink: (ShareLink) -> Unit) {
        when {
            // With no loading state there is nothing to guard concurrent requests, so the request
            // is refused with an error.
            loadingState == null -> {
                onError(BasicError(message = application.getString(R.string.missing_social_model)))
            }
            // A request is already running, so this one is dropped and the user is only told it is
            // processing.
            loadingState.loading -> {
                postMessage(application.getString(R.string.processing))
            }
            else -> {
                // Set before subscribing so a second tap during the request hits the loading
                // branch.
                loadingState.set(true)

                // Handing the subscription to requestTrash lets it be disposed together with the
                // rest of this owner's requests.
                requestTrash.addToTrash(
                    postRepository.getShareLink(postId)
                        .B(ff.a_2.c())
                        .v(ie.a_2.a())
                        .z(
                            le.f_2 {
                                onShareLink(it)
                                loadingState.set(false)
                            },
                            le.f_2 {
                                // The flag is cleared on failure too; otherwise every later
                                // request would stop at the loading branch.
                                onError(it) { loadingState.set(false) }
                            }
                        )
                )
            }
        }
    }
}
