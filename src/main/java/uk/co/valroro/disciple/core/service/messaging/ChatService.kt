/*
 * Declares the livestream chat calls (open a session, send a message, send a heartbeat, load
 * history), each returning an Observable of Either with a BasicError or the result.
 */
package uk.co.valroro.disciple.core.service.messaging

import io.reactivex.Observable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto

interface ChatService {
    fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>>
    fun sendChatMessage(livestreamId: String, message: String): Observable<Either<BasicError, Boolean>>
    /**
     * Takes the livestream id as a Long, while the other calls take it as a String.
     */
    fun sendChatHeartbeat(livestreamId: Long): Observable<Either<BasicError, Boolean>>
    fun getChatHistory(livestreamId: String): Observable<Either<BasicError, ChatHistoryResponseDto>>
}
