package app.posts

import android.content.Context
import androidx.lifecycle.u_2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2

@Suppress("unused")
class PostNotificationPipe(
    private val context: Context,
    private val requestTrash: RequestTrash,
    private val postsRepository: PostsRepositoryV2,
    override val message: u_2<MessagePipe.Message>,
) : MessagePipe {

    /**
     * A true block means muted now, so this removes the block; false or null creates one.
     */
    fun updatePostNotificationBlock(postId: String, block: Boolean?) {
        requestTrash.addToTrash(
            if (block == true) {
                postsRepository.deletePostNotificationBlock(postId)
                    .t0(ff.a_2.c())
                    .f0(ie.a_2.a())
                    .p0({
                        // Only success posts a message; failures are ignored and the user gets no
                        // feedback.
                        it.onSuccess {
                            postMessage(context.getString(R.string.success_unmute))
                        }
                    }, {
                        it.onError { }
                    })
            } else {
                postsRepository.createPostNotificationBlock(postId)
                    .t0(ff.a_2.c())
                    .f0(ie.a_2.a())
                    .p0({
                        it.onSuccess {
                            postMessage(context.getString(R.string.success_mute))
                        }
                    }, {
                        it.onError { }
                    })
            }
        )
    }
}
