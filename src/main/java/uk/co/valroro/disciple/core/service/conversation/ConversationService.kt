/*
 * Declares the conversation, messaging and friend calls as an interface, so callers depend on
 * these signatures and not on an implementation. Each call returns a response DTO from the dto
 * package. Paged lists are continued by passing a cursor string to the matching next-page method,
 * which returns the same DTO type as the first page. So ConversationsDto, MessagesResponseDto and
 * FriendsListResponseDto each carry both first and later pages.
 */
package uk.co.valroro.disciple.core.service.conversation




import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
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

/**
 * Conversation and friend calls. Most return an Either in Observable, so a failure arrives as a
 * BasicError value; getConversation and createConversation return Single of the bare DTO.
 */
interface ConversationService {

  /**
   * Unlike getConversations, this returns the DTO itself rather than a stream, so the caller gets
   * no BasicError value and receives the result directly.
   */
  fun getConversationsSync(): ConversationsDto
  fun getConversations(): Observable<Either<BasicError, ConversationsDto>>
  /**
   * Looks up by a profile public id, not a conversation id, and yields the same
   * ConversationResponseDto type that createConversation does.
   */
  fun getConversation(profilePublicId: String): Single<ConversationResponseDto>
  fun createConversation(dto: CreateConversationRequestDto): Single<ConversationResponseDto>
  fun getMessages(conversationId: String): Observable<Either<BasicError, MessagesResponseDto>>
  fun createMessage(conversationId: String,
                    dto: CreateMessageRequestDto): Observable<Either<BasicError, CreateMessageResponseDto>>
  /**
   * Takes a cursor for a later page and returns the getConversations result type, whose
   * ConversationMetaDto holds first and next strings and a total count.
   */
  fun conversationsNextPage(cursor: String): Observable<Either<BasicError, ConversationsDto>>
  fun messagesNextPage(cursor: String): Observable<Either<BasicError, MessagesResponseDto>>
  /**
   * The success value is a Response of ResponseBody, not a DTO; callers should check only for success or
   * BasicError.
   */
  fun markMessageRead(messageId: String): Observable<Either<BasicError, Response<ResponseBody>>>
  fun getRequests(): Observable<Either<BasicError, RequestsResponseDto>>

  fun searchFriendsByName(name: String): Observable<Either<BasicError, FriendsListResponseDto>>
  fun friendsNextPage(cursor: String): Observable<Either<BasicError, FriendsListResponseDto>>
  /**
   * Needs both a user id and a cursor, whereas friendsNextPage takes only the cursor.
   */
  fun getFriends(userId: String, cursor: String): Observable<Either<BasicError, FriendsListResponseDto>>
  /**
   * Searches people rather than friends, so it returns SearchResponseDto, not
   * FriendsListResponseDto.
   */
  fun searchPeopleByName(name: String): Observable<Either<BasicError, SearchResponseDto>>

}
