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
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2
import io.reactivex.Single as u_2

/**
 * Conversation and friend calls. Most return an Either in o_2, so a failure arrives as a
 * BasicError value; getConversation and createConversation return u_2 of the bare DTO.
 */
interface ConversationService {

  /**
   * Blocking variant of getConversations, and the only call here that returns the DTO directly
   * with no Either wrapper.
   */
  fun getConversationsSync(): ConversationsDto
  fun getConversations(): o_2<Either<BasicError, ConversationsDto>>
  fun getConversation(profilePublicId: String): u_2<ConversationResponseDto>
  fun createConversation(dto: CreateConversationRequestDto): u_2<ConversationResponseDto>
  fun getMessages(conversationId: String): o_2<Either<BasicError, MessagesResponseDto>>
  fun createMessage(conversationId: String,
                    dto: CreateMessageRequestDto): o_2<Either<BasicError, CreateMessageResponseDto>>
  /**
   * The cursor is meant to come from the meta "next" of an earlier page.
   */
  fun conversationsNextPage(cursor: String): o_2<Either<BasicError, ConversationsDto>>
  fun messagesNextPage(cursor: String): o_2<Either<BasicError, MessagesResponseDto>>
  /**
   * The success value is a t_2 of e0_2, not a DTO; callers should check only for success or
   * BasicError.
   */
  fun markMessageRead(messageId: String): o_2<Either<BasicError, t_2<e0_2>>>
  fun getRequests(): o_2<Either<BasicError, RequestsResponseDto>>

  fun searchFriendsByName(name: String): o_2<Either<BasicError, FriendsListResponseDto>>
  fun friendsNextPage(cursor: String): o_2<Either<BasicError, FriendsListResponseDto>>
  /**
   * Needs both a user id and a cursor, unlike friendsNextPage, which takes only the cursor.
   */
  fun getFriends(userId: String, cursor: String): o_2<Either<BasicError, FriendsListResponseDto>>
  fun searchPeopleByName(name: String): o_2<Either<BasicError, SearchResponseDto>>

}
