/*
 * Tracks and drives live streaming. REST calls through a Retrofit-created API create streams,
 * change their status, report viewer counts and fetch playback sources. Incoming messages are
 * parsed into LiveStreamState values and pushed into a BehaviorSubject, which callers read through
 * liveStreamStateSubject or currentStateValue. Messages from the messaging service reach
 * onPubnubMessage only after attach subscribes, and detach tears that down again. lockStream
 * limits which stream's messages are accepted, while lastStreamId remembers the latest stream so
 * its configuration travels with each emitted state.
 */
package uk.co.valroro.domain.livechat.data

import android.app.Application
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelActionDto
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto

class LiveStreamRepository(
    retrofit: Retrofit,
    private val appRepository: AppRepository,
    private val configurationService: ConfigurationService,
    private val messagingService: MessagingService2,
    private val groupsRepository: GroupsRepository,
    private val liveStreamMessageParser: LiveStreamMessageParser,
    private val application: Application
) {

    private companion object {
        const val TAG = "LiveStream:LiveStreamRepository"
    }

    private val liveStreamApi = retrofit.create(LiveStreamApi::class.java)
    /**
     * Replays the last state to new subscribers; until anything is emitted, currentStateValue
     * falls back to OFF.
     */
    private val streamState = BehaviorSubject.create<LiveStreamState>()
    /**
     * While non-null, a message for any other stream id forces the state to OFF instead of being
     * applied.
     */
    private var lockedStreamId: String? = null
    /**
     * Updated only by STREAMING, BEGIN_STREAM and PREPARING_STREAM messages, and never cleared, so
     * an OFF state still carries the previous stream's id and configuration.
     */
    private var lastStreamId: String? = null

    /**
     * Replaced after each dispose because a disposed CompositeDisposable immediately disposes
     * anything added later, which would cancel the next attach's subscription.
     */
    private var bag: CompositeDisposable = CompositeDisposable()

    private fun setLiveStreamState(dto: LiveStreamStateDto, groupId: String?) {
        // The configuration lookup runs only once a stream id is known; otherwise the state
        // carries a null config.
        val config = if (lastStreamId != null) {
            configurationService.latestConfiguration.value!!.getHdForId(lastStreamId)
        } else null
        Timber.d("set livestream state $dto")
        streamState.onNext(LiveStreamState(dto, groupId, lastStreamId, config))
    }

    private fun subscribeToChannel(dto: ChannelDto) {
        // When no pubnub client or channel name is available, nothing is subscribed and no error
        // is raised.
        appRepository
            .appPubNub()
            .pubnub?.getChannelName(dto)
            ?.let {
                messagingService.subscribeToChannel(it)
            }
    }

    private fun unsubscribeFromChannel(dto: ChannelDto) {
        appRepository
            .appPubNub()
            .pubnub
            ?.getChannelName(dto)
            ?.let {
                messagingService.unsubscribeFromChannel(it)
            }
    }

    fun createLiveStream(name: String?): Single<CreateStreamResponse> {
        return liveStreamApi.createLiveStream(CreateLiveStreamRequestDto(groupKey = name))
            .map {
                // A null stream id fails the Single with IllegalArgumentException, and a
                // non-numeric id fails it through toLong. A missing broadcast id becomes an empty
                // string.
                CreateStreamResponse(
                    it.livestream?.id?.toLong() ?: throw IllegalArgumentException("API returns null streamId"),
                    it.livestream?.broadcastApplicationId ?: ""
                )
            }
    }

    fun streamGoLive(streamId: Long, recording: Boolean, broadcastId: String): Single<Boolean> {
        // The response body is ignored: success always maps to true, and failures surface as
        // Single errors.
        return liveStreamApi.putLiveStreamStatus(streamId, LiveStreamStatus.live, recording, broadcastId).map { true }
    }

    fun sendStandBy(streamId: Long): Single<Boolean> {
        return liveStreamApi.updateLiveStreamStatus(streamId, LiveStreamStatus.standby, null, null).map { true }
    }

    fun updateViewerCount(streamId: Long, count: Long): Single<Boolean> {
        return liveStreamApi.postViewersCount(streamId, ViewerCountDto(count)).map { true }
    }

    fun fetchLiveStreamSourceUrl(id: String): Single<FetchLiveStreamSourceURLResponse> {
        // toLong runs before the Single is built, so a non-numeric id throws to the caller
        // directly rather than as a Single error.
        return liveStreamApi.fetchLiveStreamUrl(id.toLong())
            .map {
                FetchLiveStreamSourceURLResponse(
                    it.livestream?.viewApplicationId ?: "",
                    it.livestream?.resourceUri ?: ""
                )
            }
    }

    fun attach() {
        messagingService.onMessage()
            .subscribeBy(
                onError = { LiveStreamRepository::class.captureException(it, "${TAG}#onMessage") },
                onNext = { onPubnubMessage(it.first, it.second) }
            )
            .addTo(bag)
        // The message listener is registered before the channel subscriptions, so messages
        // arriving on these channels have a handler.
        subscribeToChannel(ChannelDto.CONTROL_V2)
        subscribeToChannel(ChannelDto.PRESENCE)
    }

    fun detach() {
        bag.dispose()
        bag = CompositeDisposable()
        unsubscribeFromChannel(ChannelDto.CONTROL_V2)
        unsubscribeFromChannel(ChannelDto.PRESENCE)
    }

    fun initLiveStream(): Observable<Either<BasicError, Boolean>> {
        // Without a pubnub client the empty channel name is passed to hereNow.
        val channel = appRepository.appPubNub().pubnub?.getChannelName(ChannelDto.LIVESTREAM) ?: ""
        return messagingService.hereNow(channel)
            .map {
                it.switch(
                    { Either.Left(it) },
                    {
                        // The value is the occupancy count. For example, 1 means someone is
                        // already streaming, so an error is returned; 0 subscribes to the channel
                        // as a side effect and yields Right(true).
                        if (it > 0) {
                            Either.Left(BasicError(errorMessage = application.getString(R.string.other_user_streams)))
                        } else {
                            messagingService.subscribeToChannel(channel)
                            Either.Right(true)
                        }
                    }
                )
            }
            .onErrorReturn {
                // Errors become Left values, so the stream emits a result instead of terminating
                // with an error.
                Either.Left(it.toBasicError())
            }
    }

    fun notifyStreamFinish() {
        setLiveStreamState(LiveStreamStateDto.OFF, null)
    }

    fun subscribeToLiveStream() {
        subscribeToChannel(ChannelDto.LIVESTREAM)
    }

    fun unsubscribeFromLiveStream() {
        unsubscribeFromChannel(ChannelDto.LIVESTREAM)
    }

    fun currentStateValue(): LiveStreamState {
        return streamState.value ?: LiveStreamState(LiveStreamStateDto.OFF, null, null, null)
    }

    fun lockStream(streamId: String) {
        lockedStreamId = streamId
        // For example, with lastStreamId "5", locking "7" emits OFF. Locking "5", or locking while
        // no stream has been seen, emits nothing.
        if (lastStreamId != null && lastStreamId != streamId) {
            setLiveStreamState(LiveStreamStateDto.OFF, null)
        }
    }

    fun unlockStream() {
        lockedStreamId = null
    }

    fun lockedStreamId() = lockedStreamId

    fun liveStreamStateSubject(): Observable<LiveStreamState> = streamState

    fun publish(control: ChannelDto, message: Any) {
        appRepository.appPubNub().pubnub?.getChannelName(control)?.let {
            messagingService.publish(it, message)
        }
    }

    fun hasAccessToGroup(groupId: String?) = groupsRepository.containsGroup(groupId)

    fun onPubnubMessage(channel: String, msg: String) {
        Timber.d("pubnub message: channel:$channel msg:$msg")
        // Messages that fail to parse are dropped silently.
        val dto = liveStreamMessageParser.parse(msg) ?: return
        if (dto.isLiveStreamMessage()) return

        // This check runs before the group check, so a message for a different stream turns the
        // state OFF even when its group is inaccessible.
        if (lockedStreamId != null && dto.streamId != lockedStreamId) {
            setLiveStreamState(LiveStreamStateDto.OFF, null)
            return
        }

        // Messages for groups the user cannot access leave the current state untouched.
        if (!hasAccessToGroup(dto.groupId)) {
            Timber.d("Skip live stream for group ${dto.groupId}")
            return
        }
        when (dto.action) {
            ControlChannelActionDto.STREAMING, ControlChannelActionDto.BEGIN_STREAM -> {
                lastStreamId = dto.streamId
                setLiveStreamState(LiveStreamStateDto.LIVE, dto.groupId)
            }

            // A restart moves to STANDBY without changing lastStreamId.
            ControlChannelActionDto.RESTARTED_STREAM -> setLiveStreamState(LiveStreamStateDto.STANDBY, dto.groupId)
            // The group id is kept on OFF, and lastStreamId remains set, so the ended stream's
            // configuration is still attached.
            ControlChannelActionDto.FINISHED_STREAM, ControlChannelActionDto.END_STREAM -> setLiveStreamState(
                LiveStreamStateDto.OFF,
                dto.groupId
            )

            ControlChannelActionDto.PREPARING_STREAM -> {
                lastStreamId = dto.streamId
                setLiveStreamState(LiveStreamStateDto.STANDBY, dto.groupId)
            }

            else -> Unit
        }
    }
}
