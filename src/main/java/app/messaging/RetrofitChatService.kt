/*
 * Wraps each chat call from ChatServiceRetrofit in an Either, so callers get errors as values
 * rather than as stream failures. Every method follows the same chain. The Retrofit observable is
 * moved onto the io scheduler, a success object turns the emitted item into Either.Right, and a
 * failure object turns any thrown error into Either.Left holding a BasicError. The heartbeat and
 * send-message calls also check the HTTP status and send unsuccessful responses through the shared
 * httpFailure helper.
 */
package app.messaging

import io.reactivex.schedulers.Schedulers
import java.util.UUID
import uk.co.valroro.disciple.backend.service.messaging.ChatServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.messaging.ChatService
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto
import io.reactivex.Observable
import retrofit2.Response

class RetrofitChatService(val retrofit: ChatServiceRetrofit) : ChatService {
    override fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>> {
        // observeOn moves only the later map and onErrorReturn steps, and the subscriber, onto the
        // io scheduler. Because onErrorReturn comes last, a network error or an exception thrown
        // inside map reaches the caller as one Left item followed by completion, never as onError.
        return retrofit.createChatSession()
                .observeOn(Schedulers.io())
                .map(ChatSessionSuccess::instance)
                .onErrorReturn(ChatSessionFailure::instance)
    }

    override fun getChatHistory(livestreamId: String): Observable<Either<BasicError, ChatHistoryResponseDto>> {
        return retrofit.getChatHistory(livestreamId)
                .observeOn(Schedulers.io())
                .map(ChatHistorySuccess::instance)
                .onErrorReturn(ChatHistoryFailure::instance)
    }

    override fun sendChatHeartbeat(heartbeatId: Long): Observable<Either<BasicError, Boolean>> {
        return retrofit.sendChatHeartbeat(heartbeatId)
                .observeOn(Schedulers.io())
                .map(HeartbeatSuccess::instance)
                .onErrorReturn(HeartbeatFailure::instance)
    }

    override fun sendChatMessage(livestreamId: String, content: String): Observable<Either<BasicError, Boolean>> {
        // Each message is sent with a freshly generated random id
        return retrofit.sendChatMessage(livestreamId, UUID.randomUUID().toString(), content)
                .observeOn(Schedulers.io())
                .map(SendMessageSuccess::instance)
                .onErrorReturn(SendMessageFailure::instance)
    }

    object ChatSessionSuccess {
        fun instance(chatSessionResponseDto: ChatSessionResponseDto): Either<BasicError, ChatSessionResponseDto> {
            return Either.Right(chatSessionResponseDto)
        }
    }

    object ChatSessionFailure {
        fun instance(err: Throwable): Either<BasicError, ChatSessionResponseDto> {
            // Unlike the other failure mappers, this passes only the throwable to BasicError
            // rather than the -2 code and the localized message.
            return Either.Left(BasicError(err))
        }
    }

    object ChatHistorySuccess {
        fun instance(chatHistoryResponseDto: ChatHistoryResponseDto): Either<BasicError, ChatHistoryResponseDto> {
            return Either.Right(chatHistoryResponseDto)
        }
    }

    object ChatHistoryFailure {
        fun instance(err: Throwable): Either<BasicError, ChatHistoryResponseDto> {
            // localizedMessage can be null, so the message falls back to an empty string. Every
            // failure mapper here except ChatSessionFailure uses the same -2 code.
            return Either.Left(BasicError(-2, err.localizedMessage ?: "", err))
        }
    }

    /**
     * The response contents are never read. A successful HTTP status yields true; any other status
     * yields a BasicError.
     */
    object HeartbeatSuccess {
        fun instance(response: Response<Any>): Either<BasicError, Boolean> {
            // Retrofit counts only 200-299 statuses as successful, so a 500 reply still emits
            // through map and becomes a Left here, not through onErrorReturn.
            if (!response.isSuccessful) return httpFailure(response)
            return Either.Right(true)
        }
    }

    object HeartbeatFailure {
        fun instance(err: Throwable): Either<BasicError, Boolean> {
            return Either.Left(BasicError(-2, err.localizedMessage ?: "", err))
        }
    }

    /**
     * As with the heartbeat, the response body is ignored and a successful HTTP status is reported
     * as true.
     */
    object SendMessageSuccess {
        fun instance(response: Response<Any>): Either<BasicError, Boolean> {
            if (!response.isSuccessful) return httpFailure(response)
            return Either.Right(true)
        }
    }

    object SendMessageFailure {
        fun instance(err: Throwable): Either<BasicError, Boolean> {
            return Either.Left(BasicError(-2, err.localizedMessage ?: "", err))
        }
    }
}

/**
 * This is private to the file and builds the error for an unsuccessful heartbeat or send-message
 * response. For example, a 404 with message "Not Found" gives an exception whose text "HTTP 404
 * Not Found" becomes the BasicError message, with the exception as its cause and -2 as its code.
 */
private fun httpFailure(response: Response<Any>): Either<BasicError, Boolean> {
    val err = Exception("HTTP ${response.code()} ${response.message()}")
    return Either.Left(BasicError(-2, err.localizedMessage ?: "", err))
}
