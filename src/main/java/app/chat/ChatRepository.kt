package app.chat

import io.reactivex.Observable
import ff.a_2
import io.reactivex.subjects.PublishSubject
import je.d_2
import com.google.gson.Gson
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

class ChatRepository(private val appRepository: AppRepository,
                     private val messagingService: MessagingService2,
                     private val chatService: ChatService,
                     private val liveStreamRepository: LiveStreamRepository,
                     private val gson: Gson,
                     private val groupsRepository: GroupsRepository) {

    private var currentChannel: String? = null
    private var chatSessionId = 0L

    //current account streaming
    var streamId: String? = null
        private set

    private val connectionStatusSubject = PublishSubject.K0<ChatConnectionStatus>()

    private val messages: EndlessListManager<ChatMessage> = EndlessListManagerImpl()
    val messageList: Observable<EndlessList<ChatMessage>>
        get() = messages.list

    val connectionStatus: Observable<ChatConnectionStatus>
        get() = connectionStatusSubject

    private var heartbeatSubscription = d_2.a()

    private val disposables: je.b_2 = je.b_2()

    init {
        messages.set(emptyList())
    }

    fun joinLivestream(livestreamId: String) {
        messages.loading()
        connectionStatusSubject.d(ChatConnectionStatus.CONNECTING)

        disposables.b(chatService.createChatSession()
                .t0(a_2.c())
                .f0(a_2.c())
                .p0({
                    it.either({ error ->
                        Timber.o("received an error on chat for ($livestreamId)", error.exception)
                        streamId = null
                        if (error.getError("chat_session") == "unavailable") {
                            connectionStatusSubject.d(ChatConnectionStatus.FULL)
                        } else if (error.getError("user") == "must_be_premium") {
                            connectionStatusSubject.d(ChatConnectionStatus.NOT_ALLOWED_FREE_USER)
                        } else {
                            connectionStatusSubject.d(ChatConnectionStatus.CONNECTION_ERROR)
                        }
                    }, { right ->
                        chatSessionId = right.chatSession?.id ?: 0L
                        startHeartbeat(chatSessionId)
                        subscribeToLivestream(livestreamId)

                        loadChatHistory(livestreamId)
                        connectionStatusSubject.d(ChatConnectionStatus.ALLOWED)
                        Timber.a("chatSessionResponseDto=" + right)
                    })
                }, { (Timber.e(it, "join($livestreamId) crashed")) }))
    }


    fun handlePubnubMessage(channel: String, msg: String) {
        Timber.a("chatRepository on pubnub message $channel $msg")

        if (channel == appRepository.appPubNub().pubnub?.getChannelName(ChannelDto.CONTROL_V2)) {
            val dto = gson.k(msg, ControlChannelDto::class.java) as ControlChannelDto

            val controlStreamId = dto.streamId
            val lockedStreamId = liveStreamRepository.lockedStreamId()

            val isGroupAllowed = isGroupAllowed(dto.groupId)

            if (lockedStreamId != null && lockedStreamId != controlStreamId) {
                //it has already locked streamId
                //this message must belong to a different stream
                connectionStatusSubject.d(ChatConnectionStatus.STREAM_FINISHED)
            } else if (!isGroupAllowed) {
                connectionStatusSubject.d(ChatConnectionStatus.NOT_ALLOWED_PRIVATE_GROUP)
            } else {
                val isEndedStream = dto.action == ControlChannelActionDto.FINISHED_STREAM
                        || dto.action == ControlChannelActionDto.END_STREAM
                val isNewStream = dto.action == ControlChannelActionDto.PREPARING_STREAM
                        || dto.action == ControlChannelActionDto.STREAMING

                if (isEndedStream) {
                    streamId = null
                    connectionStatusSubject.d(ChatConnectionStatus.STREAM_FINISHED)
                } else if (isNewStream && streamId != controlStreamId) {
                    streamId = controlStreamId
                    joinLivestream(controlStreamId!!)
                } else if (isNewStream && streamId == controlStreamId) {
                    connectionStatusSubject.d(ChatConnectionStatus.ALLOWED)
                }
            }
        }

        if (channel != currentChannel)
            return

        val chatPubNubMessage = gson.k(msg, ChatPubNubMessage::class.java)
        val dto = chatPubNubMessage.message[0] as ChatMessageDto
        val message = ChatMessageConverter.convertChatMessage(dto)


        val exists = messages.list.M0()?.list?.any { it.id == message.id } ?: false
        if (exists.not()) {
            messages.appendBegginig(message)
        }
    }

    fun sendMessage(message: String): Observable<Either<BasicError, Boolean>> = chatService
            .sendChatMessage(streamId ?: "", message)


    fun startHeartbeat(sessionId: Long) {
        Timber.a("start heartbeat")
        heartbeatSubscription.dispose()
        heartbeatSubscription = Observable.Z(3, TimeUnit.SECONDS)
                .x0 {
                    chatService.sendChatHeartbeat(sessionId)
                            .X()
                            .r()
                }
                .w({ }, { x -> (Timber.e(x, "Heartbeat crashed")) })
        disposables.b(heartbeatSubscription)
    }


    private fun subscribeToLivestream(livestreamId: String) {
        currentChannel = appRepository.appPubNub().pubnubPrefix + "livestreams.$livestreamId"
        messagingService.subscribeToChannel(currentChannel!!)
    }

    fun subscribeToPubnub() {
        Timber.a("subscribe to pubnub $streamId")

        streamId = null
        messages.set(emptyList())

        currentChannel?.let {
            messagingService.subscribeToChannel(it)
        }

        disposables.b(messagingService.onMessage()
                .p0({ (first, second) -> handlePubnubMessage(first, second) },
                        { it -> Timber.e(it, "messagingService.onMessage() crashed") }))
    }

    fun unsubscribeFromPubnub() {
        currentChannel?.let {
            messagingService.unsubscribeFromChannel(it)
        }
        disposables.e()
    }

    private fun isGroupAllowed(groupId: String?) = groupsRepository.containsGroup(groupId)


    private fun loadChatHistory(livestreamId: String) {
        disposables.b(chatService.getChatHistory(livestreamId)
                .t0(a_2.c())
                .f0(a_2.c())
                .b0 { Either.Right(it.asRight<BasicError>()!!.livestreamMessages) }
                .j0 { it.toEitherBasicError() }
                .p0({ either ->
                    either.either({ error ->
                        messages.set(emptyList())
                    }, { right: List<ChatMessageDto> ->
                        messages.set(right.map { ChatMessageConverter.convertChatMessage(it) })
                    })
                }, { th -> Timber.e(th, "history($livestreamId) crashed") }))
    }

    companion object
}
