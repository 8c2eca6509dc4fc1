/*
 * Adapts a ConversationServiceRetrofit to ConversationService by forwarding each call to the
 * retrofit field, its only state. Most Observable calls pass each emitted DTO through a Success
 * singleton into Either.Right, then use onErrorReturn with the matching Error singleton. An
 * upstream failure therefore arrives as one Left with code -1, and the stream then completes
 * instead of signalling onError. Because onErrorReturn follows map, it also catches anything
 * thrown while mapping. The Single and sync calls skip this wrapping.
 */
package app.conversation

import uk.co.valroro.disciple.backend.service.conversation.ConversationServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response
import io.reactivex.Single

// Streamed calls wrap their result in Either: Right on success, Left with a BasicError on failure.
class RetrofitConversationService(val retrofit: ConversationServiceRetrofit) : ConversationService {

    /**
     * The url is forwarded unchanged; a failed page request yields one Left and then completion,
     * so a pager never receives onError.
     */
    override fun conversationsNextPage(url: String): Observable<Either<BasicError, ConversationsDto>> =
        retrofit
            .conversationsNextPage(url)
            .map(ConversationsNextPageSuccess.instance)
            .onErrorReturn(ConversationsNextPageError.instance)

    /**
     * Unlike the streamed calls, this returns the retrofit result unwrapped, so failures reach the
     * caller as errors of the returned Single.
     */
    override fun createConversation(createConversationRequest: CreateConversationRequestDto): Single<ConversationResponseDto> {
        return retrofit.createConversation(createConversationRequest)
    }
    /**
     * Only content.content from the request DTO is sent, together with conversationId; no other
     * field of CreateMessageRequestDto is forwarded here.
     */
    override fun createMessage(
        conversationId: String,
        content: CreateMessageRequestDto
    ): Observable<Either<BasicError, CreateMessageResponseDto>> {
        return retrofit.createMessage(conversationId, content.content)
            .map(CreateMessageSuccess.instance)
            .onErrorReturn(CreateMessageError.instance)
    }
    /**
     * Wraps results the same way as getFriends but with its own handler pair; the url is passed
     * through as given.
     */
    override fun friendsNextPage(url: String): Observable<Either<BasicError, FriendsListResponseDto>> {
        return retrofit.friendsNextPage(url).map(FriendsNextPageSuccess.instance)
            .onErrorReturn(FriendsNextPageError.instance)
    }
    /**
     * Returned as is, with no Either wrapping; callers handle failure through Single itself.
     */
    override fun getConversation(conversationId: String): Single<ConversationResponseDto> {
        return retrofit.getConversation(conversationId)
    }
    override fun getConversations(): Observable<Either<BasicError, ConversationsDto>> {
        return retrofit.getConversations()
            .map(ConversationsSuccess.instance)
            .onErrorReturn(ConversationsError.instance)
    }

    /**
     * Returns the DTO directly on the calling thread with no Either, so any exception from the
     * retrofit call propagates to the caller.
     */
    override fun getConversationsSync(): ConversationsDto {
        return retrofit.getConversationsSync()
    }

    /**
     * page and perPage stay strings and are forwarded unchanged, for example "2" and "20"; no
     * parsing or range check happens here.
     */
    override fun getFriends(
        page: String,
        perPage: String
    ): Observable<Either<BasicError, FriendsListResponseDto>> {
        return retrofit.getFriends(page, perPage)
            .map(FriendsSuccess.instance)
            .onErrorReturn(FriendsError.instance)
    }
    override fun getMessages(conversationId: String): Observable<Either<BasicError, MessagesResponseDto>> {
        return retrofit.getMessages(conversationId)
            .map(MessagesSuccess.instance).onErrorReturn(MessagesError.instance)
    }
    /**
     * The friend-request call always gets the fixed arguments "1" and an empty string, so callers
     * cannot choose either value.
     */
    override fun getRequests(): Observable<Either<BasicError, RequestsResponseDto>> {
        return retrofit.getFriendRequests("1", "")
            .map(RequestsSuccess.instance)
            .onErrorReturn(RequestsError.instance)
    }
    /**
     * The second argument is always an empty string; the response body is passed through untouched
     * inside Response.
     */
    override fun markMessageRead(messageId: String): Observable<Either<BasicError, Response<ResponseBody>>> {
        return retrofit.markMessageRead(messageId, "")
            .map(MarkReadSuccess.instance)
            .onErrorReturn(MarkReadError.instance)
    }
    /**
     * Pairs with getMessages for later pages, using the url exactly as given.
     */
    override fun messagesNextPage(url: String): Observable<Either<BasicError, MessagesResponseDto>> {
        return retrofit.messagesNextPage(url).map(MessagesNextPageSuccess.instance)
            .onErrorReturn(MessagesNextPageError.instance)
    }
    /**
     * Returns the same FriendsListResponseDto type as getFriends, but wraps it through
     * SearchFriendsSuccess and SearchFriendsError.
     */
    override fun searchFriendsByName(query: String): Observable<Either<BasicError, FriendsListResponseDto>> {
        return retrofit.searchFriendsByName(query)
            .map(SearchFriendsSuccess.instance)
            .onErrorReturn(SearchFriendsError.instance)
    }
    override fun searchPeopleByName(query: String): Observable<Either<BasicError, SearchResponseDto>> {
        return retrofit.searchPeopleByName(query)
            .map(SearchPeopleSuccess.instance)
            .onErrorReturn(SearchPeopleError.instance)
    }
}
