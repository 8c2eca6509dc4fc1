/*
 * Sends a like or unlike request for a post. A progress flag on the wall's social view model
 * blocks overlapping requests. A successful response rebinds the social actions and the post, and
 * messages go out through the exposed LiveData.
 */
package app.postlike

import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import wall.bindSocialActions
import wall.WallWidgetVM
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.messages.onSuccess

class PostLikeHandler(
    private val requestTrash: RequestTrash,
    private val postRepository: PostsRepositoryV2,
    private val wallWidgetVM: WallWidgetVM,
    private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    override fun getMessage() = message



    fun execute(postId: String, favorite: Boolean) {

        val socialVM = wallWidgetVM.getSocialVM()

        // A request is still running, so a notice is posted and no second request is sent.
        if(socialVM.isLikeProgressVisible)
            {
                postMessage("Processing....")
                return
            }

        // Set before subscribing and cleared again by the callbacks below; until then, further
        // taps are refused.
        socialVM.setLikeProgressVisible(true)

        val requestObservable =
            if (favorite)
                postRepository.createLike(postId)
            else
                postRepository.deleteLike(postId)

        // The request runs on the IO scheduler and its result is handled on the main thread. The
        // subscription is handed to requestTrash.
        requestTrash.addToTrash(
            requestObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ either ->
                    onSuccess(either) { metadata ->
                        socialVM.bindSocialActions(metadata.metadata)
                        wallWidgetVM.setPost(metadata)
                    }
                    // This sits outside the onSuccess block, so the flag is cleared for any result
                    // the stream emits.
                    socialVM.setLikeProgressVisible(false)
                }, {
                    onError(it) {
                        socialVM.setLikeProgressVisible(false)
                    }
                })
        )
    }
}
