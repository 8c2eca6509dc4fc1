/*
 * Declares the chat HTTP endpoints for Retrofit, and createService builds the client from a
 * configured Retrofit instance. A created session's numeric id drives the heartbeat, while history
 * and sending are keyed by the livestream id string.
 */
package uk.co.valroro.disciple.backend.service.messaging

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto

interface ChatServiceRetrofit {

    @POST("/api/v1/chat_sessions")
    fun createChatSession(): Observable<ChatSessionResponseDto>

    /**
     * Without a leading slash, this path resolves against the base URL's path, while the other
     * paths start at the host root.
     */
    @GET("api/v2/livestreams/{livestream_id}/messages")
    fun getChatHistory(@Path("livestream_id") channelId: String): Observable<ChatHistoryResponseDto>

    @POST("/api/v1/chat_sessions/{chat_session_id}/ping")
    fun sendChatHeartbeat(@Path("chat_session_id") sessionId: Long): Observable<Response<Any>>

    /**
     * Sent form-encoded, e.g. uuid=ab12&content=hi, with both values url-encoded.
     */
    @POST("/api/v2/livestreams/{livestream_id}/messages")
    @FormUrlEncoded
    fun sendChatMessage(@Path("livestream_id") channelId: String, @Field("uuid") messageId: String,
                        @Field("content") content: String): Observable<Response<Any>>

    companion object Factory {

        fun createService(retrofit: Retrofit): ChatServiceRetrofit {
            return retrofit.create(ChatServiceRetrofit::class.java)
        }
    }
}
