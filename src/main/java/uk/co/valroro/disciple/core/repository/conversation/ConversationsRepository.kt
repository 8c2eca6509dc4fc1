/*
 * Declares the data access for friends, people search, conversations and their messages. The
 * paging calls return only a Disposable, while their results are exposed separately as EndlessList
 * observables through friendsData, conversationsData and messagesData, with errors from
 * conversations on conversationsError. searchPeopleByName, markMessageRead and createMessage
 * instead return their outcome directly as an Either of BasicError or value. The next-page methods
 * take no arguments, so any paging position is kept by the implementation rather than passed in by
 * the caller.
 */
package uk.co.valroro.disciple.core.repository.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import io.reactivex.disposables.Disposable
import io.reactivex.Maybe
import io.reactivex.Observable

interface ConversationsRepository {

    fun getFriends(userId: String, page: String): Disposable

    fun friendsNextPage(): Disposable

    fun searchFriendsByName(name: String): Disposable

    fun searchPeopleByName(name: String): Observable<Either<BasicError, List<Friend>>>

    fun getConversations(): Disposable

    /**
     * Only conversations expose a has-next-page check; friends and messages paging offers none.
     */
    fun hasConversationsNextPage(): Boolean

    fun conversationsNextPage(): Disposable

    fun removeListItem(item: ConversationListItem)

    /**
     * A Maybe may complete without emitting, so callers must handle a conversation that is not
     * found.
     */
    fun getConversation(id: String): Maybe<Conversation>

    fun getMessages(conversationId: String): Disposable

    fun messagesNextPage(): Disposable

    fun markMessageRead(messageId: String): Observable<Either<BasicError, String>>

    /**
     * Members are given as numeric ids here, while getFriends takes its user id as a String.
     */
    fun createConversation(userIds: List<Long>): Maybe<Conversation>

    fun createMessage(conversationId: String, content: String): Observable<Either<BasicError, ConversationMessage>>

    fun friendsData(): Observable<EndlessList<Friend>>

    fun conversationsError(): Observable<BasicError>

    fun conversationsData(): Observable<EndlessList<ConversationListItem>>

    fun messagesData(): Observable<EndlessList<ConversationMessage>>

}
