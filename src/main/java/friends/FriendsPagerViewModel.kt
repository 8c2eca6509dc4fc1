/*
 * Supplies a friends pager with two paged friend lists (followings and followed), the outcomes of
 * friend requests and unfriending, and an error flag, all through MutableLiveData. setupFriendInfo
 * must run before getFriendId and the load methods, which otherwise throw. List contents reach the
 * LiveData only through the streams subscribed in observeFriendLists. The load and next-page
 * methods only start repository work and keep its disposable.
 */
package friends

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.solmeria.SolmeRiaRepository

class FriendsPagerViewModel(
        private val solmeRiaRepository: SolmeRiaRepository,
        private val friendRequestsRepository: FriendRequestsRepository,
        private val accountRepository: AccountRepository
) : ViewModel() {

    val followingsData = MutableLiveData<EndlessList<Friend>>()
    val followedData = MutableLiveData<EndlessList<Friend>>()
    val friendRequestResult = MutableLiveData<kotlin.Result<Friend>>()
    val cancelFriendshipResult = MutableLiveData<kotlin.Result<Long>>()
    val errorState = MutableLiveData<Boolean>()

    private val disposables = CompositeDisposable()

    init {
        // Set synchronously with value, so observers see an empty, not-ready list before any data
        // arrives; this needs construction on the main thread.
        followingsData.value = EndlessList.NotReady(emptyList())
        followedData.value = EndlessList.NotReady(emptyList())
        // Only an error that ends the errorData stream raises errorState; items it emits are
        // ignored.
        solmeRiaRepository.errorData().subscribeBy(onError = {
            notifyError()
        }).addTo(disposables)
    }

    private var friendId: Long? = null
    private var friendName: String? = null

    fun defaultFriendId() = accountRepository.latestUserInstance()?.id?.toLong()

    private fun defaultFriendName() = accountRepository.latestUserInstance()?.displayName

    /**
     * A null argument falls back to the current account's id or name. If there is no current
     * account, the field stays null and the getters below throw.
     */
    fun setupFriendInfo(argFriendId: Long?, argFriendName: String?) {
        friendId = argFriendId ?: defaultFriendId()
        friendName = argFriendName ?: defaultFriendName()
    }

    fun clearDisposables() {
        // clear disposes all tracked work, including the errorData subscription from init, which
        // nothing here recreates. The composite stays usable for later addTo calls.
        disposables.clear()
    }

    fun getFriendId() = friendId ?: throw IllegalArgumentException("Make sure to call setupFriendInfo in Fragment#onCreate()")

    fun getFriendName() = friendName ?: throw IllegalArgumentException("Make sure to call setupFriendInfo in Fragment#onCreate()")

    /**
     * Each call adds two more subscriptions, so calling it twice without clearing posts every list
     * update twice.
     */
    fun observeFriendLists() {
        solmeRiaRepository.followingsData().subscribeBy(onError = {
            FriendsPagerViewModel::class.captureException(it, "FriendsPagerActivityVM#followedData()")
        }) {
            followingsData.postValue(it)
        }.addTo(disposables)

        solmeRiaRepository.followedData().subscribeBy(onError = {
            FriendsPagerViewModel::class.captureException(it, "FriendsPagerActivityVM#followedData()")
        }) {
            followedData.postValue(it)
        }.addTo(disposables)
    }

    fun loadAll() {
        loadFollowings()
        loadFollowed()
    }

    fun sendFriendRequest(friendId: Long) {
        friendRequestsRepository.sendFriendRequest(friendId).subscribeBy(
                onError = { friendRequestResult.postValue(kotlin.Result.failure(it)) }
        ) { friendRequestResult.postValue(kotlin.Result.success(it)) }.addTo(disposables)
    }

    fun cancelFriendship(friendId: Long) {
        // The request reports only completion, so success posts the friendId passed in to tell
        // observers which friendship ended.
        friendRequestsRepository.cancelFriendship(friendId).subscribeBy(
                onError = { cancelFriendshipResult.postValue(kotlin.Result.failure(it)) },
                onComplete = { cancelFriendshipResult.postValue(kotlin.Result.success(friendId)) }
        ).addTo(disposables)
    }

    fun loadNextFollowingPage() {
        solmeRiaRepository.nextPageFollowingUsers().addTo(disposables)
    }

    fun loadNextFollowedPage() {
        solmeRiaRepository.nextPageFollowedUsers().addTo(disposables)
    }

    fun loadFollowings() {
        solmeRiaRepository
                .loadFollowingUsers(getFriendId())
                .addTo(disposables)
    }

    fun loadFollowed() {
        solmeRiaRepository
                .loadFollowedUsers(getFriendId())
                .addTo(disposables)
    }

    fun notifyError() {
        errorState.postValue(true)
    }

    companion object

}
