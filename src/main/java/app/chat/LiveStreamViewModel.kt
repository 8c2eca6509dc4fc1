/*
 * Turns live-stream availability into screen states and drives one BroadcastPlayer for the current
 * stream. Startup loads groups, subscribes to the repository's live-stream state and to chat
 * status, and then runs load(). load() emits Loading, then either a paywall or a preparing
 * message. In the preparing case it waits for a LIVE state with a stream id, fetches the source
 * URL, builds a player and waits for its loaded callback before emitting StreamReady. Player
 * callbacks and later stream-state updates pass through setPlayerStateValue, which decides which
 * player state may replace which; a repeating 60-second timer tells the repository when the stream
 * has finished.
 */
package app.chat

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.CompletableProvider
import app.billing.SubscriptionPlan
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.PlayerState
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.chat.model.ChatConnectionStatus
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.domain.livechat.data.FetchLiveStreamSourceURLResponse
import uk.co.valroro.domain.livechat.data.GetLiveStreamRequiredSubscription
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import uk.co.valroro.domain.livechat.data.LiveStreamState
import java.util.concurrent.TimeUnit
import app.chat.LiveStreamState2 as LivePlayerState
import retrofit2.HttpException

/**
 * Owns at most one BroadcastPlayer at a time: loadPlayer replaces it and onCleared closes it.
 */
class LiveStreamViewModel(
    private val application: Application,
    private val appRepository: AppRepository,
    private val liveStreamRepository: LiveStreamRepository,
    private val chatRepository: ChatRepository,
    private val getLiveStreamRequiredSubscription: GetLiveStreamRequiredSubscription,
    private val broadcastPlayerFactory: BroadcastPlayerFactory,
    groupsRepository: GroupsRepository,
    private val playerDimensions: AspectRatioFormatter,
    private val restoreOwnedSubscriptions: CompletableProvider
) : ViewModel() {
    /**
     * Before a new player is stored, the previous one is closed, so only the latest stays open.
     */
    private var player: BroadcastPlayer? = null

    /**
     * Every write uses postValue, because updates come from io and timer threads as well as the
     * main thread.
     */
    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /**
     * Has no value until the first player callback sets one, and onLiveStreamStateChanged does
     * nothing before then.
     */
    private val mutablePlayerState = MutableLiveData<LivePlayerState>()
    val playerState: LiveData<LivePlayerState> = mutablePlayerState

    /**
     * Every created player gets this same observer, so loaded events from any player reach the one
     * shared subject.
     */
    private val playerObserver = object : BroadcastPlayer.Observer {
        override fun onBroadcastLoaded(islive: Boolean, width: Int, height: Int) {
            Timber.d("onBroadcastLoaded(live=$islive, width=$width, height=$height)")
            broadcastLoadedSubject.onNext(OnBroadcastLoaded(width, height))
        }

        override fun onStateChange(broadcastState: PlayerState?) {
            onPlayerStateChanged(broadcastState)
        }
    }
    /**
     * Both start already disposed, so the first dispose() in scheduleStreamFinish or load does
     * nothing.
     */
    private var streamFinishDisposable: Disposable = Disposables.disposed()
    private var loadDisposable: Disposable = Disposables.disposed()
    /**
     * Holds the subscriptions meant to last the ViewModel's lifetime; onCleared clears them.
     */
    private val disposables = CompositeDisposable()

    /**
     * A PublishSubject keeps no history, so only subscribers present when onBroadcastLoaded fires
     * receive the dimensions.
     */
    private val broadcastLoadedSubject = PublishSubject.create<OnBroadcastLoaded>()

    /**
     * Both observers are subscribed before load() starts its own pipeline.
     */
    init {
        groupsRepository.loadGroupsIfNeeded()
            .addTo(disposables)
        observeLiveStreamState()
        observeChatStatus()
        load()
    }

    /**
     * The filter reads state.value on each emission, so updates that arrive while the screen is
     * loading, preparing, in error or behind the paywall are dropped, not queued.
     */
    private fun observeLiveStreamState() {
        val observeState = liveStreamRepository.liveStreamStateSubject()
            .filter { state.value is State.Available.StreamReady }
        observeState.subscribeBy(onError = { error ->
            Timber.e(error, "Failed to observe liveStreamStateSubject()")
        }, onNext = { newState ->
            handleLiveStreamState(newState)
            onLiveStreamStateChanged(newState)
        }).addTo(disposables)
    }

    /**
     * LIVE restarts the finish timer. STANDBY cancels the timer and reports the finish at once.
     * Any other type is only logged.
     */
    private fun handleLiveStreamState(newState: LiveStreamState) {
        when (newState.type) {
            LiveStreamStateDto.LIVE -> scheduleStreamFinish()
            LiveStreamStateDto.STANDBY -> {
                streamFinishDisposable.dispose()
                liveStreamRepository.notifyStreamFinish()
            }
            else -> Timber.i("Stream received ${newState.type}")
        }
    }

    /**
     * A one-shot pipeline that waits for the first NOT_ALLOWED_FREE_USER status, reports the
     * stream as finished, then posts a paywall. If the status stream ends without that value,
     * singleOrError fails and the error is only logged.
     */
    private fun observeChatStatus() {
        val observeChatStatus = chatRepository.connectionStatus
            .doOnError { error ->
                Timber.e(error, "Received error while observing chat status")
            }
            .filter { status -> status == ChatConnectionStatus.NOT_ALLOWED_FREE_USER }
            .take(1)
            .singleOrError()
            .doOnSuccess { Timber.d("The chat returns NOT_ALLOWED_FREE_USER") }
            .doOnSuccess { liveStreamRepository.notifyStreamFinish() }
            .flatMap {
                getLiveStreamRequiredSubscription()
                    .map { state ->
                        if (state.isEmpty()) {
                            // An empty list of required plans is swapped for a single fallback
                            // plan, so this paywall always offers one plan.
                            State.Available.BehindPaywall(listOf(SubscriptionPlan.fallbackPlan()))
                        } else {
                            State.Available.BehindPaywall(state)
                        }
                    }
            }

        observeChatStatus.subscribeBy(onError = { error ->
            Timber.e(error, "Failed to observe end of live chat")
        }, onSuccess = { newState ->
            mutableState.postValue(newState)
        }).addTo(disposables)
    }

    /**
     * Disposing the earlier run first keeps repeated calls, such as the retry in State.Error, from
     * running two pipelines that write the same state.
     */
    fun load() {
        loadDisposable.dispose()
        // takeUntil passes the BehindPaywall state on and then ends the stream, so no later state
        // replaces the paywall.
        loadDisposable = buildLoadState().subscribeOn(Schedulers.io())
            .doOnNext { Timber.d("loadState() $it") }
            .takeUntil { it is State.Available.BehindPaywall }
            .subscribeBy(onError = { error ->
                Timber.e(error, "Failed to load live stream state")
                mutableState.postValue(State.Error(error, ::load))
            }, onNext = { newState ->
                mutableState.postValue(newState)
            })
    }

    /**
     * An empty list of required subscriptions leads to the stream path. Example: [] gives Loading,
     * then PreparingStream(message), then StreamReady once the stream goes live. [planA] gives
     * Loading, then BehindPaywall([planA]).
     */
    private fun buildLoadState(): Observable<State> {
        return Observable.just<State>(State.Loading).mergeWith(
            getLiveStreamRequiredSubscription().toObservable().flatMap { received ->
                if (received.isEmpty()) {
                    Timber.d("The user did purchase any plan")
                    Observable.just<State>(buildPreparingStream())
                        .mergeWith(startStreaming())
                } else {
                    Timber.d("The user did not purchase any plan")
                    Observable.just<State>(State.Available.BehindPaywall(received))
                }
            }
        )
    }

    /**
     * A null or empty id is only logged; any other id locks the stream in the repository until
     * onCleared unlocks it.
     */
    fun start(streamId: String?) {
        if (streamId.isNullOrEmpty()) {
            Timber.i("stream id not provided")
        } else {
            liveStreamRepository.lockStream(streamId.orEmpty())
        }
    }

    /**
     * Waits for the first LIVE state. Maybe.fromCallable completes empty when streamId is null, so
     * LIVE states without an id are skipped. If the subject ends first, singleOrError fails and
     * load posts State.Error.
     */
    private fun startStreaming(): Single<State> =
        liveStreamRepository.liveStreamStateSubject()
            .doOnNext { Timber.d("Looking for live stream state. Received $it") }
            .filter { it.type == LiveStreamStateDto.LIVE }
            .flatMapMaybe { state -> Maybe.fromCallable { state.streamId } }
            .take(1)
            .singleOrError()
            .flatMap(::fetchStreamUrl)

    /**
     * The repository's holding message takes priority; the string resource is used only when it
     * returns null.
     */
    private fun buildPreparingStream(): State.Available.PreparingStream {
        return State.Available.PreparingStream(
            appRepository.liveStreamHoldingMessage() ?: application.getString(R.string.livestream_status_starting_soon)
        )
    }

    /**
     * Each LIVE update restarts a 60-second countdown. Example: LIVE arrives at 0 s and again at
     * 45 s, then nothing more. At 105 s the stored state is checked, and if it is still LIVE or
     * STANDBY the finish is reported.
     */
    private fun scheduleStreamFinish() {
        streamFinishDisposable.dispose()

        streamFinishDisposable = Single.timer(STREAM_FINISHER_TIMEOUT, TimeUnit.SECONDS)
            .subscribeBy(
                onError = { e -> Timber.e(e, "Failed to stop stream") },
                onSuccess = {
                    when (liveStreamRepository.currentStateValue().type) {
                        LiveStreamStateDto.LIVE, LiveStreamStateDto.STANDBY -> {
                            Timber.d("Notifying stream finish")
                            liveStreamRepository.notifyStreamFinish()
                        }
                        else -> Timber.d("Stream already finished")
                    }
                })
    }

    /**
     * Any failure goes to resolveFetchError, which decides whether one retry is possible.
     */
    private fun fetchStreamUrl(streamId: String): Single<State> {
        return fetchStreamSource(streamId)
            .onErrorResumeNext { error: Throwable ->
                Timber.w("Received error while fetching live stream url", error)
                resolveFetchError(error, streamId)
            }.doOnSuccess { state ->
                Timber.d("Fetched stream url for streamId=$streamId url=$state")
            }
    }

    /**
     * Only an HTTP 404 leads to a retry, and only after the owned subscriptions have been
     * restored. The retry calls fetchStreamSource directly, so a second 404 is passed on and not
     * retried again.
     */
    private fun resolveFetchError(error: Throwable, streamId: String): Single<State> {
        return if (error is HttpException) {
            // On 404, restore owned subscriptions and fetch the stream again
            if (error.code() == 404) {
                restoreOwnedSubscriptions().andThen(fetchStreamSource(streamId))
            } else {
                Single.error(error)
            }
        } else {
            Single.error(error)
        }
    }

    /**
     * The URL request runs on the io scheduler. The player is built from the response, and the
     * Single succeeds only when the first loaded event arrives. Its width and height become the
     * ratio stored in StreamReady.
     */
    private fun fetchStreamSource(streamId: String): Single<State> =
        liveStreamRepository.fetchLiveStreamSourceUrl(streamId)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                Timber.d("Fetching stream url for streamId=$streamId")
            }.flatMap { data ->
                loadPlayer(data).let { (player, event) ->
                    event
                        .take(1)
                        .singleOrError()
                        .map { broadcastLoaded ->
                            val width = broadcastLoaded.width
                            val height = broadcastLoaded.height
                            // The ratio string comes entirely from AspectRatioFormatter, for
                            // example for width=1280 and height=720.
                            val ratio = playerDimensions.format(width, height)
                            Timber.d("Received stream of width=$width height=$height ratio=$ratio")
                            State.Available.StreamReady(player, ratio)
                        }
                }
            }

    /**
     * The new player is created before the old one is closed and replaced, and load() starts
     * before the caller subscribes to the returned subject.
     */
    private fun loadPlayer(it: FetchLiveStreamSourceURLResponse): Pair<BroadcastPlayer, Observable<OnBroadcastLoaded>> {
        val player = broadcastPlayerFactory
            .createPlayer(it.streamUrl, it.applicationId, playerObserver)

        this.player?.close()
        this.player = player
        player.load()
        return player to broadcastLoadedSubject
    }

    /**
     * Only detaches the surface; the player stays open and stays stored.
     */
    fun clearSurfaceView() {
        this.player?.setSurfaceView(null)
    }

    /**
     * The requested transition still goes through setPlayerStateValue, so its rules can keep the
     * current state.
     */
    private fun onLiveStreamStateChanged(newState: LiveStreamState) {
        Timber.d("exoPlayerFragmentVM on stream state changed ${newState.type.name}")
        playerState.value?.let { currentPlayerState ->
            currentPlayerState.transitionTo(newState.type)
                .let(::setPlayerStateValue)
        }
    }

    /**
     * Null callbacks are ignored, and so is every callback while the repository's state is OFF.
     * Construction, buffering and loading map to Buffering. Playing and paused map to Live.
     * Completed and closed only report the finish and leave playerState unchanged.
     */
    private fun onPlayerStateChanged(newPlayerState: PlayerState?) {
        newPlayerState ?: return

        if (liveStreamRepository.currentStateValue().type == LiveStreamStateDto.OFF) {
            return
        }

        when (newPlayerState) {
            PlayerState.CONSTRUCTION,
            PlayerState.BUFFERING -> {
                setPlayerStateValue(LivePlayerState.Buffering)
            }
            PlayerState.LOADING -> {
                setPlayerStateValue(LivePlayerState.Buffering)
            }
            PlayerState.PLAYING -> {
                setPlayerStateValue(LivePlayerState.Live)
            }
            PlayerState.PAUSED -> {
                setPlayerStateValue(LivePlayerState.Live)
            }
            PlayerState.ERROR -> {
                setPlayerStateValue(LivePlayerState.Error(PlayerError.StreamError))
            }
            PlayerState.COMPLETED -> {
                liveStreamRepository.notifyStreamFinish()
            }
            PlayerState.CLOSED -> {
                liveStreamRepository.notifyStreamFinish()
            }
            else -> {
            }
        }
    }

    /**
     * A request equal (==) to the current state is dropped. Finished, Starting and Live always
     * win. Buffering does not replace a UserConnectivity or StreamError error. An Error does not
     * replace Finished, and any other request keeps the current state. Example: with current
     * Error(StreamError), a Buffering request keeps the error, and a later Live request replaces
     * it.
     */
    private fun setPlayerStateValue(requestState: LivePlayerState) {
        val currentState = playerState.value
        Timber.i("$ Requesting state change from: $currentState to: ${requestState::class.java.simpleName}")

        if (currentState == requestState) {
            Timber.i("Requesting the same state ${requestState::class.java.simpleName}")
            return
        }

        val newState = when (requestState) {
            LivePlayerState.Finished,
            LivePlayerState.Starting,
            LivePlayerState.Live -> requestState
            LivePlayerState.Buffering -> {
                // An error state is kept while the player is buffering
                if (
                    currentState is LivePlayerState.Error
                    && (currentState.playerError == PlayerError.UserConnectivity
                            || currentState.playerError == PlayerError.StreamError)
                ) {
                    currentState
                } else {
                    requestState
                }
            }
            is LivePlayerState.Error -> {
                if (
                    currentState is LivePlayerState.Finished
                ) {
                    LivePlayerState.Finished
                } else {
                    requestState
                }
            }
            else -> currentState
        }

        Timber.i("setting new state to player ${currentState?.let { (it::class.java).simpleName }}"
                + " ${newState?.let { (it::class.java).simpleName }}")
        // postValue applies the value later on the main thread, so a second call made before then
        // still sees the older playerState.value.
        mutablePlayerState.postValue(newState)
    }

    /**
     * Releases everything the ViewModel started: subscriptions, the load pipeline, the player, the
     * finish timer, and the stream lock taken in start.
     */
    override fun onCleared() {
        disposables.clear()
        loadDisposable.dispose()
        player?.close()
        streamFinishDisposable.dispose()
        liveStreamRepository.unlockStream()
    }

    /**
     * Screen states posted to state; Available groups the outcomes that follow a successful load.
     */
    sealed class State {
        /**
         * load() stores ::load as the action, so the screen can retry the whole load.
         */
        data class Error(val throwable: Throwable, val action: (() -> Unit)?) : State()
        object Loading : State()
        sealed class Available : State() {
            val isBehindPaywall
                get() = this is BehindPaywall

            data class PreparingStream(val message: CharSequence) : Available()
            /**
             * Holds the same player instance that is stored in the player field.
             */
            data class StreamReady(
                val player: BroadcastPlayer,
                val dimensionRatio: String
            ) : Available()

            data class BehindPaywall(val requiredSubscriptions: List<SubscriptionPlan>) : Available()
        }
    }

    /**
     * Carries the dimensions from onBroadcastLoaded to fetchStreamSource through the subject.
     */
    private data class OnBroadcastLoaded(val width: Int, val height: Int)

    companion object {
        /**
         * Measured in seconds, as scheduleStreamFinish passes TimeUnit.SECONDS.
         */
        private const val STREAM_FINISHER_TIMEOUT = 60L
    }
}
