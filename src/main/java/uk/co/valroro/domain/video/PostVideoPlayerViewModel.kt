/*
 * Loads and holds the state for a screen that plays a post's video: the video URL, the post's
 * sharing, commenting and liking flags, the liked flag and the playback position. Both loads start
 * at construction and publish into LiveData wrapped in Result. Values already fetched are cached
 * in SavedStateHandle, so a recreated instance reads them back instead of calling the repositories
 * again. like() and share2() run later, driven by the UI. Load and like subscriptions go into one
 * CompositeDisposable, while the share request has its own handle.
 */
package uk.co.valroro.domain.video

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy as g
import io.reactivex.rxkotlin.subscribeBy as i
import app.core.data.SingleUseEvent as Event
import app.core.data.postEvent as sendEvent
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import share.ShareType
import androidx.media3.exoplayer.ExoPlayer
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
     * Holds only the latest share request. It starts already disposed, so the first dispose() in
     * share2 does nothing.
     */
    private var disposable: Disposable = Disposables.disposed()
    private val disposables = CompositeDisposable()

    private val postStateMutable = MutableLiveData<Result<PostState>>()
    val postState: LiveData<Result<PostState>>
        get() = postStateMutable

    private val playbackStateMutable = MutableLiveData<Result<PlaybackState>>()
    val playbackState: LiveData<Result<PlaybackState>>
        get() = playbackStateMutable

    /**
     * Each share result is wrapped in a single-use event so that an observer handles it once.
     */
    private val shareResultMutable = MutableLiveData<Event<Result<ShareResult>>>()
    val shareResult: LiveData<Event<Result<ShareResult>>>
        get() = shareResultMutable

    /**
     * The id arrives as a string and is parsed here. A missing key fails requireNotNull, and
     * non-numeric text throws NumberFormatException from toLong.
     */
    val videoId: Long = requireNotNull(savedStateHandle.get<String>("videoId")?.toLong()) {
        "Fragment should be created with videoId arg"
    }

    val postId: String = requireNotNull(savedStateHandle.get<String>("postId")) {
        "Fragment should be created with postId arg"
    }

    /**
     * Reads the "liked" key with a default of false. persistPostState writes the same key, so
     * observers see each update.
     */
    val likedState: LiveData<Boolean>
        get() = savedStateHandle.getLiveData<Boolean>("liked", false)

    init {
        observeVideoUrl()
        observePostState()
    }

    /**
     * The repository is skipped only when all three flags are already in saved state, as after a
     * recreation that follows one successful load. If any flag is missing, the post is loaded
     * again.
     */
    private fun getPostState() = savedStateHandle.run {
        val allowSharing = get<Boolean>("allowSharing")
        val allowCommenting = get<Boolean>("allowCommenting")
        val allowLiking = get<Boolean>("allowLiking")

        if (allowSharing != null && allowCommenting != null && allowLiking != null) {
            Single.fromCallable {
                PostState(
                    allowSharing = allowSharing,
                    allowCommenting = allowCommenting,
                    allowLiking = allowLiking
                )
            }
        } else {
            // For this postId no request is made, and the all-false default state is emitted.
            if (postId == "-1") {
                Single.just(PostState())
            } else {
                // doOnSuccess runs before map, so the flags and "liked" are saved before the
                // merged state is emitted.
                postsRepository.loadPost(postId, postTextColor())
                    .doOnSuccess(::persistPostState)
                    .map { mergePostState(PostState(), it) }
            }
        }
    }

    private fun postTextColor() = ColorRole.POST_TEXT.colorInt(application)

    /**
     * The URL is cached under "videoUrl" after the first successful load, so later calls return it
     * without a repository call.
     */
    private fun getVideoUrl(): Single<String> {
        val videoUrl = savedStateHandle.get<String>("videoUrl")
        return if (videoUrl == null) {
            videoRepository.loadVideo(videoId)
                .doOnSuccess { savedStateHandle.set("videoUrl", it.url) }
                .map(UrlVideo::url)
        } else {
            Single.fromCallable { videoUrl }
        }
    }

    /**
     * Returns silently unless post state loaded successfully and a liked value exists. For
     * example, liked = true calls deleteLike, and liked = false calls createLike.
     */
    fun like() {
        val postState = postState.value ?: return
        val state = postState.getOrNull() ?: return
        val liked = likedState.value ?: return
        val likeChange = when {
            liked -> postsRepository.deleteLike(postId, postTextColor())
            else -> postsRepository.createLike(postId, postTextColor())
        }.doOnSuccess(::persistPostState).map { mergePostState(state, it) }

        likeChange.g(
            {
                // On failure the previously loaded post state and its flags are kept.
                Timber.e(it, "Failed to update like state")
                // Re-emitting the old state keeps observers on a success value instead of an
                // error.
                postStateMutable.postValue(Result.success(state))
            }, {
                postStateMutable.postValue(Result.success(it))
            }
        ).addTo(disposables)
    }

    private fun observePostState() {
        getPostState().g(
            {
                Timber.e(it, "Failed to load post state")
                postStateMutable.postValue(Result.failure(it))
            }, {
                postStateMutable.postValue(Result.success(it))
            }
        ).addTo(disposables)
    }

    fun observeVideoUrl() {
        getVideoUrl().g(
            {
                Timber.e(it, "Failed to load video url")
                playbackStateMutable.postValue(Result.failure(it))
            }, {
                // This is null until savePlaybackPosition has run, so a first load carries no
                // position.
                val position: Long? = savedStateHandle.get("seekPosition")
                playbackStateMutable.postValue(Result.success(PlaybackState(it, position)))
            }
        ).addTo(disposables)
    }

    private fun persistPostState(post: Post) {
        savedStateHandle.set("allowSharing", post.shareable)
        savedStateHandle.set("allowCommenting", post.commentable)
        savedStateHandle.set("allowLiking", post.likeable)
        savedStateHandle.set("liked", post.liked)
    }

    /**
     * Only the three flags are copied. The liked flag is not part of PostState and travels through
     * saved state instead.
     */
    private fun mergePostState(state: PostState, post: Post): PostState {
        return state.copy(
            allowSharing = post.shareable,
            allowCommenting = post.commentable,
            allowLiking = post.likeable
        )
    }

    /**
     * The position is written to saved state so it survives recreation. The current playback state
     * is updated only if it holds a success, and setValue means this must run on the main thread.
     */
    fun savePlaybackPosition(exoPlayer: ExoPlayer) {
        savedStateHandle.set("seekPosition", exoPlayer.currentPosition)
        playbackStateMutable.value?.getOrNull()?.let {
            playbackStateMutable.setValue(Result.success(it.copy(positionMs = exoPlayer.currentPosition)))
        }
    }

    override fun onCleared() {
        disposable.dispose()
        disposables.dispose()
    }

    fun share2(shareType: ShareType) {
        // Disposing first means only the newest share request can post a result.
        disposable.dispose()

        disposable = postsRepository.getShareLink(postId)
            .flatMapMaybe { link ->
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
        // A null URL gives an empty Maybe. The chain then completes without calling either
        // handler, so no event is posted.
        val url = link.url ?: return Maybe.empty()
        return when (shareType) {
            ShareType.FACEBOOK -> Maybe.just<ShareResult>(ShareResult.Facebook(url))
            ShareType.TWITTER -> Maybe.just<ShareResult>(ShareResult.Twitter(url))
            ShareType.ALL -> {
                // Only the ALL type reloads the post, because it needs the author and the content.
                // Missing values become empty strings.
                postsRepository.loadPost(postId, postTextColor())
                    .map<ShareResult> { post ->
                        ShareResult.Post(
                            url = url,
                            author = post.author?.displayName ?: "",
                            content = post.content ?: ""
                        )
                    }.toMaybe()
            }
        }
    }

    sealed interface ShareResult {
        data class Facebook(val url: String) : ShareResult
        data class Twitter(val url: String) : ShareResult
        data class Post(val url: String, val author: CharSequence, val content: String) :
            ShareResult
    }

    /**
     * The all-false defaults are used when no flags are known, as for postId "-1".
     */
    data class PostState(
        val allowSharing: Boolean = false,
        val allowCommenting: Boolean = false,
        val allowLiking: Boolean = false
    )

    /**
     * positionMs is null when no position has been saved yet.
     */
    data class PlaybackState(
        val uri: String,
        val positionMs: Long?,
    )
}
