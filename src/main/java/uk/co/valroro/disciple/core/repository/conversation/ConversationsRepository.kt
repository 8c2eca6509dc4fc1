package uk.co.valroro.disciple.core.repository.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.Maybe as j_2
import io.reactivex.Observable as o_2

interface ConversationsRepository {

    /**
     * Paging for friends, conversations and messages goes through the matching next-page call
     * rather than passing a page each time.
     */
    fun getFriends(userId: String, page: String): c_2

    fun friendsNextPage(): c_2

    fun searchFriendsByName(name: String): c_2

    fun searchPeopleByName(name: String): o_2<Either<BasicError, List<Friend>>>

    fun getConversations(): c_2

    /**
     * Check this before conversationsNextPage to avoid requesting past the last page.
     */
    fun hasConversationsNextPage(): Boolean

    fun conversationsNextPage(): c_2

    fun removeListItem(item: ConversationListItem)

    fun getConversation(id: String): j_2<Conversation>

    fun getMessages(conversationId: String): c_2

    fun messagesNextPage(): c_2

    fun markMessageRead(messageId: String): o_2<Either<BasicError, String>>

    fun createConversation(userIds: List<Long>): j_2<Conversation>

    fun createMessage(conversationId: String, content: String): o_2<Either<BasicError, ConversationMessage>>

    /**
     * Results of getFriends, getConversations and getMessages arrive through these data streams,
     * not through the values those calls return.
     */
    fun friendsData(): o_2<EndlessList<Friend>>

    /**
     * Conversation load failures are delivered here, separately from conversationsData.
     */
    fun conversationsError(): o_2<BasicError>

    fun conversationsData(): o_2<EndlessList<ConversationListItem>>

    fun messagesData(): o_2<EndlessList<ConversationMessage>>

}
