package uk.co.valroro.domain.video

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.u_2
import ef.a
import ef.g
import ef.i
import event.Event
import event.sendEvent
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import share.ShareType
import t1.n_2
import app.theme.ColorRole
import timber.log.Timber
import uk.co.valroro.disciple.core.repository.posts.PostsRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo

class PostVideoPlayerViewModel(
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val videoRepository: VideoRepository,
    private val postsRepository: PostsRepository
) : ViewModel() {

    /**
     * Holds only the current share request, separate from the composite, so share() can dispose it
     * alone.
     */
    private var disposable: Disposable = Disposables.a()
    private val disposables = CompositeDisposable()

    private val postStateMutable = u_2<Result<PostState>>()
    val postState: LiveData<Result<PostState>>
        get() = postStateMutable

    private val playbackStateMutable = u_2<Result<PlaybackState>>()
    val playbackState: LiveData<Result<PlaybackState>>
        get() = playbackStateMutable

    private val shareResultMutable = u_2<Event<Result<ShareResult>>>()
    val shareResult: LiveData<Event<Result<ShareResult>>>
        get() = shareResultMutable

    /**
     * Both ids are required arguments; a missing one fails construction with the given message.
     */
    val videoId: Long = requireNotNull(savedStateHandle.g<String>("videoId")?.toLong()) {
        "Fragment should be created with videoId arg"
    }

    val postId: String = requireNotNull(savedStateHandle.g<String>("postId")) {
        "Fragment should be created with postId arg"
    }

    /**
     * Defaults to false until a loaded post writes the "liked" key.
     */
    val likedState: LiveData<Boolean>
        get() = savedStateHandle.i<Boolean>("liked", false)

    init {
        observeVideoUrl()
        observePostState()
    }

    private fun getPostState() = savedStateHandle.run {
        val allowSharing = g<Boolean>("allowSharing")
        val allowCommenting = g<Boolean>("allowCommenting")
        val allowLiking = g<Boolean>("allowLiking")

        // Flags persisted by persistPostState are reused only when all three are present, so a
        // restored ViewModel avoids reloading the post.
        if (allowSharing != null && allowCommenting != null && allowLiking != null) {
            Single.r {
                PostState(
                    allowSharing = allowSharing,
                    allowCommenting = allowCommenting,
                    allowLiking = allowLiking
                )
            }
        } else {
            // A postId of "-1" skips the network load and yields an all-false PostState.
            if (postId == "-1") {
                Single.t(PostState())
            } else {
                // The loaded post is written to saved state before mapping, so later restores and
                // likedState see the server values.
                postsRepository.loadPost(postId, postTextColor())
                    .k(::persistPostState)
                    .u { mergePostState(PostState(), it) }
            }
        }
    }

    private fun postTextColor() = ColorRole.POST_TEXT.colorInt(application)

    private fun getVideoUrl(): Single<String> {
        val videoUrl = savedStateHandle.g("videoUrl") as String?
        return if (videoUrl == null) {
            videoRepository.loadVideo(videoId)
                .k { savedStateHandle.m("videoUrl", it.url) }
                .u(UrlVideo::url)
        } else {
            Single.r { videoUrl }
        }
    }

    fun like() {
        // Liking is ignored until post state has loaded successfully and the liked flag is known.
        val postState = postState.f() ?: return
        val state = postState.getOrNull() ?: return
        val liked = likedState.f() ?: return
        val likeChange = when {
            liked -> postsRepository.deleteLike(postId, postTextColor())
            else -> postsRepository.createLike(postId, postTextColor())
        }.k(::persistPostState).u { mergePostState(state, it) }

        likeChange.g(
            {
                // On failure the post state becomes a failure, replacing the previously loaded
                // flags.
                Timber.e(it, "Failed to update like state")
                postStateMutable.m(Result.failure(it))
            }, {
                postStateMutable.m(Result.success(it))
            }
        ).a(disposables)
    }

    private fun observePostState() {
        getPostState().g(
            {
                Timber.e(it, "Failed to load post state")
                postStateMutable.m(Result.failure(it))
            }, {
                postStateMutable.m(Result.success(it))
            }
        ).a(disposables)
    }

    private fun observeVideoUrl() {
        getVideoUrl().g(
            {
                Timber.e(it, "Failed to load video url")
                playbackStateMutable.m(Result.failure(it))
            }, {
                // The seek position saved by savePlaybackPosition is restored with the url; it is
                // null on a first launch.
                val position: Long? = savedStateHandle.g("seekPosition")
                playbackStateMutable.m(Result.success(PlaybackState(it, position)))
            }
        ).a(disposables)
    }

    private fun persistPostState(post: Post) {
        savedStateHandle.m("allowSharing", post.shareable)
        savedStateHandle.m("allowCommenting", post.commentable)
        savedStateHandle.m("allowLiking", post.likeable)
        savedStateHandle.m("liked", post.liked)
    }

    /**
     * Keeps other fields of the given state and overwrites only the three permission flags from
     * the post.
     */
    private fun mergePostState(state: PostState, post: Post): PostState {
        return state.copy(
            allowSharing = post.shareable,
            allowCommenting = post.commentable,
            allowLiking = post.likeable
        )
    }

    fun savePlaybackPosition(exoPlayer: n_2) {
        // Saving the position to saved state lets playback resume at the same point after process
        // recreation.
        savedStateHandle.m("seekPosition", exoPlayer.currentPosition)
        // Only updates playback state that has already loaded; a failure or missing url is left
        // unchanged.
        playbackStateMutable.f()?.getOrNull()?.let {
            playbackStateMutable.o(Result.success(it.copy(positionMs = exoPlayer.currentPosition)))
        }
    }

    /**
     * Disposes the share request and all load and like subscriptions together.
     */
    override fun onCleared() {
        disposable.dispose()
        disposables.e()
    }

    fun share(shareType: ShareType) {
        disposable.dispose()

        // Only one share request runs at a time; the previous one is disposed before a new link is
        // fetched.
        disposable = postsRepository.getShareLink(postId)
            .p { link ->
                buildShareResult(shareType, link)
            }.i(
                onError = { throwable ->
                    Timber.e(throwable, "Failed to call sharePost()")
                    shareResultMutable.sendEvent(Result.failure(throwable))
                },
                onSuccess = { shareResult ->
                    shareResultMutable.sendEvent(Result.success(shareResult))
                }
            )
    }

    private fun buildShareResult(shareType: ShareType, link: ShareLink): Maybe<ShareResult> {
        // A link without a url completes the Maybe empty, so neither onError nor onSuccess sends a
        // share event.
        val url = link.url ?: return Maybe.h()
        return when (shareType) {
            ShareType.FACEBOOK -> Maybe.o(ShareResult.Facebook(url))
            ShareType.TWITTER -> Maybe.o(ShareResult.Twitter(url))
            ShareType.ALL -> {
                postsRepository.loadPost(postId, postTextColor())
                    .u { post ->
                        ShareResult.Post(
                            url = url,
                            author = post.author?.displayName ?: "",
                            content = post.content ?: ""
                        )
                    }.E()
            }
        }
    }

    sealed interface ShareResult {
        data class Facebook(val url: String) : ShareResult
        data class Twitter(val url: String) : ShareResult
        data class Post(val url: String, val author: CharSequence, val content: String) :
            ShareResult
    }

    data class PostState(
        val allowSharing: Boolean = false,
        val allowCommenting: Boolean = false,
        val allowLiking: Boolean = false
    )

    data class PlaybackState(
        val uri: String,
        val positionMs: Long?,
    )
}
