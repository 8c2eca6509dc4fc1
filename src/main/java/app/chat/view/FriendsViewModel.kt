package app.chat.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ef.a
import ef.i
import ef.j
import je.b_2
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation

class FriendsViewModel(val conversationsRepository: ConversationsRepository) : ViewModel() {
    val friendsResult = MutableLiveData<EndlessList<Friend>?>()
    val conversationResult = MutableLiveData<Conversation?>()
    val errorResult = MutableLiveData<BasicError?>()

    /**
     * Every subscription is added here so clear() can drop them all together.
     */
    val disposables = b_2()

    companion object


    fun loadFriends() {
        a(conversationsRepository.friendsData().j(onNext = { list ->
            friendsResult.m(list)
        }, onError = { t ->
            captureException(FriendsViewModel::class, t, "ViewModelCreateConversation#attach")
        }), disposables)
    }

    fun createConversation(ids: List<Long>) {
        // Creation failures go to errorResult for the screen; friend-list failures are only
        // logged.
        a(conversationsRepository.createConversation(ids).i(onNext = { conversation ->
            conversationResult.m(conversation)
        }, onError = { t -> errorResult.m(BasicError(t)) }), disposables)
    }

    /**
     * Results are reset to null so an observer that comes back later does not act again on an old
     * conversation or error.
     */
    fun clear() {
        disposables.e()
        conversationResult.m(null)
        errorResult.m(null)
    }

    fun loadNextFriendsPage() {
        a(conversationsRepository.friendsNextPage(), disposables)
    }

    fun loadFirstFriendsPage() {
        // Requests page "1" with a size of "20" as strings.
        a(conversationsRepository.getFriends("1", "20"), disposables)
    }

    fun searchFriends(query: String) {
        a(conversationsRepository.searchFriendsByName(query), disposables)
    }
}
