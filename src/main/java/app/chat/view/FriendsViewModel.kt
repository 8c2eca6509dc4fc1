/*
 * Holds the data for a friends and conversation-creation screen as LiveData, feeding it from
 * ConversationsRepository. Every subscription is added to one CompositeDisposable. Results are
 * published with postValue, so they may arrive from any thread. The page and search calls keep
 * only the returned Disposable; this class handles no result from them.
 */
package app.chat.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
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

    val disposables = CompositeDisposable()

    companion object


    fun loadFriends() {
        // Stream errors are only logged; they are not posted to errorResult.
        conversationsRepository.friendsData().subscribeBy(onNext = { list ->
            friendsResult.postValue(list)
        }, onError = { t ->
            captureException(FriendsViewModel::class, t, "ViewModelCreateConversation#attach")
        }).addTo(disposables)
    }

    fun createConversation(ids: List<Long>) {
        // Success posts the conversation; failure is wrapped in BasicError and posted to
        // errorResult.
        conversationsRepository.createConversation(ids).subscribeBy(onSuccess = { conversation ->
            conversationResult.postValue(conversation)
        }, onError = { t -> errorResult.postValue(BasicError(t)) }).addTo(disposables)
    }

    /**
     * clear() disposes every current subscription, including the friends stream, but leaves the
     * container reusable; loadFriends must be called again to resume updates. friendsResult keeps
     * its last value.
     */
    fun clear() {
        disposables.clear()
        conversationResult.postValue(null)
        errorResult.postValue(null)
    }

    fun loadNextFriendsPage() {
        conversationsRepository.friendsNextPage().addTo(disposables)
    }

    fun loadFirstFriendsPage() {
        conversationsRepository.getFriends("1", "20").addTo(disposables)
    }

    fun searchFriends(query: String) {
        conversationsRepository.searchFriendsByName(query).addTo(disposables)
    }
}
