/*
 * Mutes or unmutes notifications for one post through the posts repository, then posts a
 * confirmation message through the MessagePipe. Each request runs on the io scheduler, delivers
 * its result on the main thread, and its subscription is handed to requestTrash.
 */
package app.posts

import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2

@Suppress("unused")
class PostNotificationPipe(
    private val context: Context,
    private val requestTrash: RequestTrash,
    private val postsRepository: PostsRepositoryV2,
    private val message: MutableLiveData<MessagePipe.Message>,
) : MessagePipe {

    override fun getMessage() = message

    fun updatePostNotificationBlock(postId: String, block: Boolean?) {
        requestTrash.addToTrash(
            if (block == true) {
                postsRepository.deletePostNotificationBlock(postId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A message is shown only in the success branch of the result.
                        it.onSuccess {
                            postMessage(context.getString(R.string.success_unmute))
                        }
                    }, {
                        // Errors reaching the stream's error callback show no message.
                        it.onError { }
                    })
            } else {
                postsRepository.createPostNotificationBlock(postId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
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
