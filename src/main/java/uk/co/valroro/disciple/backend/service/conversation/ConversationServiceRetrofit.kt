/*
 * Declares the HTTP calls for conversations, messages, friendships, friend requests and account
 * search as a Retrofit interface, and create binds it to the base URL, converters and call
 * adapters of the given Retrofit instance. Fixed paths begin with a slash, so they resolve from
 * the host root of the base URL. The NextPage methods take a URL in place of a path and decode the
 * same types as the matching first-page calls.
 */
package uk.co.valroro.disciple.backend.service.conversation

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

interface ConversationServiceRetrofit {

    @GET("/api/v1/conversations")
    fun getConversations(): Observable<ConversationsDto>

    @GET("/api/v1/conversations")
    fun getConversationsSync(): ConversationsDto

    @GET("/api/v1/conversations/{conversation_id}/messages")
    fun getMessages(@Path("conversation_id") conversationId: String): Observable<MessagesResponseDto>

    @GET("/api/v1/conversations/{conversation_id}")
    fun getConversation(@Path("conversation_id") receiverId: String): Single<ConversationResponseDto>

    @POST("/api/v1/conversations/{conversation_id}/messages")
    fun createMessage(@Path("conversation_id") conversationId: String, @Body params: CreateMessageParamsDto): Observable<CreateMessageResponseDto>

    @GET
    fun messagesNextPage(@Url url: String): Observable<MessagesResponseDto>

    @GET
    fun conversationsNextPage(@Url nextPageUrl: String): Observable<ConversationsDto>

    @GET("/api/v1/friendships")
    fun getFriends(@Query("page") page: String, @Query("per_page") perPage: String): Observable<FriendsListResponseDto>

    @GET
    fun friendsNextPage(@Url url: String): Observable<FriendsListResponseDto>

    @GET("/api/v1/friend_requests?direction=incoming&state=pending")
    fun getFriendRequests(@Query("page") page: String, @Query("per_page") perPage: String): Observable<RequestsResponseDto>

    @GET("/api/v1/friendships")
    fun searchFriendsByName(@Query("query") query: String): Observable<FriendsListResponseDto>

    @GET("/api/v1/accounts")
    fun searchPeopleByName(@Query("query") query: String): Observable<SearchResponseDto>

    @POST("/api/v1/messages/{message_id}/mark_as_read")
    fun markMessageRead(@Path("message_id") messageId: String, @Body body: Any?): Observable<Response<ResponseBody>>

    @POST("/api/v1/conversations")
    fun createConversation(@Body request: CreateConversationRequestDto): Single<ConversationResponseDto>

    companion object {
        fun create(retrofit: Retrofit): ConversationServiceRetrofit = retrofit.create(ConversationServiceRetrofit::class.java)
    }

}
