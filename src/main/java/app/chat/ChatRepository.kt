/*
 * Runs a live-stream chat. It reacts to control-channel messages by joining or dropping a stream,
 * opens a chat session and keeps it alive with a heartbeat, and feeds an endless list of chat
 * messages from history and from the live channel. subscribeToPubnub must run first, because its
 * message subscription routes every incoming message into handlePubnubMessage. A control message
 * with a new stream id then calls joinLivestream, which on success starts the heartbeat,
 * subscribes the stream channel and loads history. The fields streamId, currentChannel and
 * chatSessionId are shared state written from io-scheduler callbacks and from the message stream,
 * and every outcome is reported through connectionStatus.
 */
package app.chat

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.concurrent.TimeUnit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.chat.converters.ChatMessageConverter
import uk.co.valroro.disciple.core.repository.chat.model.ChatConnectionStatus
import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.service.messaging.ChatService
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatMessageDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatPubNubMessage
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelActionDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelDto
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import com.google.gson.Gson

class ChatRepository(private val appRepository: AppRepository,
                     private val messagingService: MessagingService2,
                     private val chatService: ChatService,
                     private val liveStreamRepository: LiveStreamRepository,
                     private val gson: Gson,
                     private val groupsRepository: GroupsRepository) {

    /**
     * Live channel of the joined stream. Only messages on this channel are parsed as chat, and it
     * stays set after unsubscribeFromPubnub so that subscribeToPubnub can subscribe it again.
     */
    private var currentChannel: String? = null
    /**
     * Falls back to 0 when the session response carries no session.
     */
    private var chatSessionId = 0L

    //current account streaming
    var streamId: String? = null
        private set

    /**
     * A PublishSubject replays nothing, so a late subscriber sees only statuses emitted after it
     * subscribes.
     */
    private val connectionStatusSubject = PublishSubject.create<ChatConnectionStatus>()

    private val messages: EndlessListManager<ChatMessage> = EndlessListManagerImpl()
    val messageList: Observable<EndlessList<ChatMessage>>
        get() = messages.list

    val connectionStatus: Observable<ChatConnectionStatus>
        get() = connectionStatusSubject

    /**
     * Starts disposed so that the first startHeartbeat can call dispose() without a prior
     * subscription.
     */
    private var heartbeatSubscription = Disposables.disposed()

    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // Seeds the manager with an empty list before any stream is joined.
        messages.set(emptyList())
    }

    fun joinLivestream(livestreamId: String) {
        messages.loading()
        connectionStatusSubject.onNext(ChatConnectionStatus.CONNECTING)

        disposables.add(chatService.createChatSession()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // On failure streamId is cleared, so a later STREAMING message for the same
                    // stream rejoins instead of only reporting ALLOWED; e.g. streamId "a" set,
                    // join fails, next STREAMING "a" sees null != "a" and calls joinLivestream
                    // again.
                    it.either({ error ->
                        Timber.w("received an error on chat for ($livestreamId)", error.exception)
                        streamId = null
                        // The session-unavailable check wins over the premium check, and any other
                        // error becomes CONNECTION_ERROR.
                        if (error.getError("chat_session") == "unavailable") {
                            connectionStatusSubject.onNext(ChatConnectionStatus.FULL)
                        } else if (error.getError("user") == "must_be_premium") {
                            connectionStatusSubject.onNext(ChatConnectionStatus.NOT_ALLOWED_FREE_USER)
                        } else {
                            connectionStatusSubject.onNext(ChatConnectionStatus.CONNECTION_ERROR)
                        }
                    }, { right ->
                        chatSessionId = right.chatSession?.id ?: 0L
                        // ALLOWED is emitted once history has been requested, not once it has
                        // arrived, since loadChatHistory is asynchronous.
                        startHeartbeat(chatSessionId)
                        subscribeToLivestream(livestreamId)

                        loadChatHistory(livestreamId)
                        connectionStatusSubject.onNext(ChatConnectionStatus.ALLOWED)
                        Timber.d("chatSessionResponseDto=" + right)
                    })
                }, { (Timber.e(it, "join($livestreamId) crashed")) }))
    }


    fun handlePubnubMessage(channel: String, msg: String) {
        Timber.d("chatRepository on pubnub message $channel $msg")

        if (channel == appRepository.appPubNub().pubnub?.getChannelName(ChannelDto.CONTROL_V2)) {
            val dto = gson.fromJson(msg, ControlChannelDto::class.java) as ControlChannelDto

            val controlStreamId = dto.streamId
            val lockedStreamId = liveStreamRepository.lockedStreamId()

            val isGroupAllowed = isGroupAllowed(dto.groupId)

            // A locked stream overrides everything: locked "s1" with a control message for "s2"
            // yields STREAM_FINISHED whatever the action, and the group check only decides when
            // there is no such conflict.
            if (lockedStreamId != null && lockedStreamId != controlStreamId) {
                //it has already locked streamId
                //this message must belong to a different stream
                connectionStatusSubject.onNext(ChatConnectionStatus.STREAM_FINISHED)
            } else if (!isGroupAllowed) {
                connectionStatusSubject.onNext(ChatConnectionStatus.NOT_ALLOWED_PRIVATE_GROUP)
            } else {
                // Actions in neither group fall through and change nothing.
                val isEndedStream = dto.action == ControlChannelActionDto.FINISHED_STREAM
                        || dto.action == ControlChannelActionDto.END_STREAM
                val isNewStream = dto.action == ControlChannelActionDto.PREPARING_STREAM
                        || dto.action == ControlChannelActionDto.STREAMING

                if (isEndedStream) {
                    streamId = null
                    connectionStatusSubject.onNext(ChatConnectionStatus.STREAM_FINISHED)
                } else if (isNewStream && streamId != controlStreamId) {
                    streamId = controlStreamId
                    joinLivestream(controlStreamId!!)
                } else if (isNewStream && streamId == controlStreamId) {
                    connectionStatusSubject.onNext(ChatConnectionStatus.ALLOWED)
                }
            }
        }

        // Control messages and messages for other streams stop here; only the joined stream's
        // channel reaches the chat parsing.
        if (channel != currentChannel)
            return

        val chatPubNubMessage = gson.fromJson(msg, ChatPubNubMessage::class.java)
        // Only the first element of the message payload is used.
        val dto = chatPubNubMessage.message[0] as ChatMessageDto
        val message = ChatMessageConverter.convertChatMessage(dto)


        // Deduplicates by id against the current list, so a message already loaded from history is
        // not added twice; with no list value it counts as new.
        val exists = messages.list.value?.list?.any { it.id == message.id } ?: false
        if (exists.not()) {
            // Live messages are inserted at the front, so the list runs newest first.
            messages.appendBegginig(message)
        }
    }

    /**
     * With no stream joined, an empty id is sent to the service.
     */
    fun sendMessage(message: String): Observable<Either<BasicError, Boolean>> = chatService
            .sendChatMessage(streamId ?: "", message)


    fun startHeartbeat(sessionId: Long) {
        Timber.d("start heartbeat")
        // Disposing the previous heartbeat first keeps a rejoin from stacking several timers.
        heartbeatSubscription.dispose()
        // The first beat fires after 3 seconds. switchMapCompletable drops a still-pending beat
        // when the next tick arrives, and onErrorComplete keeps one failed beat from ending the
        // timer.
        heartbeatSubscription = Observable.interval(3, TimeUnit.SECONDS)
                .switchMapCompletable {
                    chatService.sendChatHeartbeat(sessionId)
                            .ignoreElements()
                            .onErrorComplete()
                }
                .subscribe({ }, { x -> (Timber.e(x, "Heartbeat crashed")) })
        disposables.add(heartbeatSubscription)
    }


    private fun subscribeToLivestream(livestreamId: String) {
        // The channel is the pubnub prefix followed by "livestreams." and the id, e.g. id "42"
        // gives prefix + "livestreams.42".
        currentChannel = appRepository.appPubNub().pubnubPrefix + "livestreams.$livestreamId"
        messagingService.subscribeToChannel(currentChannel!!)
    }

    fun subscribeToPubnub() {
        Timber.d("subscribe to pubnub $streamId")

        // Resetting streamId and the list means the next live control message triggers a fresh
        // joinLivestream.
        streamId = null
        messages.set(emptyList())

        currentChannel?.let {
            messagingService.subscribeToChannel(it)
        }

        // Each call adds a new onMessage subscription to disposables, and unsubscribeFromPubnub
        // clears them.
        disposables.add(messagingService.onMessage()
                .subscribe({ (first, second) ->
                    // A message that fails to parse is logged and skipped, so later messages still arrive.
                    try { handlePubnubMessage(first, second) } catch (e: Exception) { Timber.e(e, "handlePubnubMessage") } },
                        { it -> Timber.e(it, "messagingService.onMessage() crashed") }))
    }

    fun unsubscribeFromPubnub() {
        currentChannel?.let {
            messagingService.unsubscribeFromChannel(it)
        }
        // clear() disposes the message subscription, join and history requests and the heartbeat,
        // while leaving the composite usable for a later subscribeToPubnub.
        disposables.clear()
    }

    /**
     * A null group id is passed to the groups repository unchanged.
     */
    private fun isGroupAllowed(groupId: String?) = groupsRepository.containsGroup(groupId)


    /**
     * onErrorReturn turns a failed request into a Left, which empties the list. A Right replaces
     * the whole list, including any live messages appended while the request was in flight.
     */
    private fun loadChatHistory(livestreamId: String) {
        disposables.add(chatService.getChatHistory(livestreamId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map<Either<BasicError, List<ChatMessageDto>>> { Either.Right(it.asRight()!!.livestreamMessages) }
                .onErrorReturn { it.toEitherBasicError() }
                .subscribe({ either ->
                    either.either({ error ->
                        messages.set(emptyList())
                    }, { right: List<ChatMessageDto> ->
                        messages.set(right.map { ChatMessageConverter.convertChatMessage(it) })
                    })
                }, { th -> Timber.e(th, "history($livestreamId) crashed") }))
    }

    companion object
}
