/*
 * Each load function passes a first-page Single from the repository to loadMembers or
 * loadRequests, which replace the rows and store the next-page token. loadMoreFriends and
 * loadMoreGroupRequests then add pages by that token. All results are observed on the main thread
 * and written to items, the state the view reads. Request answers and withdrawn friend requests
 * change rows by publishing items again, and every failure goes through showError. A single
 * disposables set holds all the work, so starting a new first page stops everything still running.
 */
package app.members

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.messages.InternalMessagePipe
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.ListWithNextPage
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.members.MembersRepository
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest

/**
 * The rows of one members list: a group's, an event's, a post's likers, new members, admins, or a
 * group's membership requests. The first page replaces the rows and each next page is added to
 * them; failures go to the message pipe.
 */
class MembersViewModel(
    private val membersRepository: MembersRepository,
    private val friendRequestsRepository: FriendRequestsRepository
) : ViewModel(), MessagePipe by InternalMessagePipe() {

    /**
     * Cleared by each first-page load and disposed in onCleared, after which it disposes anything
     * added to it.
     */
    private val disposables = CompositeDisposable()

    /**
     * Setting the same list again still notifies observers, which is how rows redraw after
     * in-place changes.
     */
    val items = MutableLiveData<List<ListItem>>()

    /**
     * Token of the next members page, taken from the last page loaded. Null means there is no
     * further page, and loadMoreFriends then returns at once.
     */
    private var nextMembersPage: String? = null
    private var nextRequestsPage: String? = null
    /**
     * Shared by members and requests, so only one next page of either kind loads at a time.
     * doFinally clears it on success, on error and on cancellation.
     */
    private var loadingNextPage = false

    fun loadGroupMembers(groupKey: String) = loadMembers(membersRepository.loadGroupMembers(groupKey))

    fun loadEventMembers(eventId: String) = loadMembers(membersRepository.loadEventMembers(eventId))

    fun loadPostLikedMembers(postId: String) = loadMembers(membersRepository.loadPostLikedMembers(postId))

    fun loadNewAppMembers() = loadMembers(membersRepository.loadAppNewMembers())

    fun loadNewGroupMembers(groupKey: String) = loadMembers(membersRepository.loadGroupNewMembers(groupKey))

    fun loadGroupAdminMembers(groupKey: String) = loadMembers(membersRepository.loadGroupAdminMembers(groupKey))

    fun loadGroupRequests(groupKey: String) = loadRequests(membersRepository.loadGroupRequests(groupKey))

    /** Adds the next page of members, if there is one and no page is on its way. */
    fun loadMoreFriends() {
        val next = nextMembersPage ?: return
        if (loadingNextPage) return
        // Set before subscribing, so a second call while this one runs returns at once.
        loadingNextPage = true
        membersRepository.loadMembersNextPage(next)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingNextPage = false }
            .subscribeBy(onError = ::showError) { page ->
                nextMembersPage = page.nextPage
                // The new token is stored first, then the page's rows are appended after the rows
                // shown now.
                items.value = currentItems() + page.list.map { ListItem.Member(it) }
            }
            .addTo(disposables)
    }

    /** Adds the next page of membership requests, if there is one and no page is on its way. */
    fun loadMoreGroupRequests(groupKey: String) {
        val next = nextRequestsPage ?: return
        if (loadingNextPage) return
        loadingNextPage = true
        membersRepository.loadRequestsNextPage(next)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingNextPage = false }
            .subscribeBy(onError = ::showError) { page ->
                nextRequestsPage = page.nextPage
                items.value = currentItems() + page.list.map { ListItem.MemberRequest(it) }
            }
            .addTo(disposables)
    }

    /** Lets the requester into the group; the request leaves the list once the backend agrees. */
    fun acceptGroupRequest(groupKey: String, item: ListItem) {
        // Rows that are not membership requests are ignored.
        val request = (item as? ListItem.MemberRequest)?.groupMembershipRequest ?: return
        answerRequest(item, membersRepository.acceptRequest(groupKey, request.user.id))
    }

    /** Turns the requester away; the request leaves the list once the backend agrees. */
    fun declineGroupRequest(groupKey: String, item: ListItem) {
        val request = (item as? ListItem.MemberRequest)?.groupMembershipRequest ?: return
        answerRequest(item, membersRepository.declineRequest(groupKey, request.user.id))
    }

    /** Withdraws the friend request sent to this member; the row then shows no relation. */
    fun cancelFriendship(item: ListItem) {
        // Only member rows are handled; other rows are ignored.
        val friend = (item as? ListItem.Member)?.participant2 ?: return
        val requestId = friend.friendRequest?.id
        // With no request to withdraw, the rows are published unchanged, which takes down the
        // row's spinner just as showError does.
        if (requestId == null) {
            items.value = currentItems()
            return
        }
        friendRequestsRepository.cancelFriendship(requestId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError) {
                // The Friend inside the row is changed in place, so publishing the same list again
                // shows the new relationship.
                friend.relationship = Relationship.NO_RELATION
                items.value = currentItems()
            }
            .addTo(disposables)
    }

    private fun loadMembers(firstPage: Single<ListWithNextPage<Friend>>) {
        // Disposes any earlier list's loads, so their late results are not delivered into this
        // one.
        disposables.clear()
        // Paging of the new list starts unblocked.
        loadingNextPage = false
        firstPage
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError) { page ->
                nextMembersPage = page.nextPage
                // Replaces the rows rather than appending to them.
                items.value = page.list.map { ListItem.Member(it) }
            }
            .addTo(disposables)
    }

    private fun loadRequests(firstPage: Single<ListWithNextPage<GroupMembershipRequest>>) {
        disposables.clear()
        loadingNextPage = false
        firstPage
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError) { page ->
                nextRequestsPage = page.nextPage
                items.value = page.list.map { ListItem.MemberRequest(it) }
            }
            .addTo(disposables)
    }

    private fun answerRequest(item: ListItem, answer: Completable) {
        answer
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError) {
                // Drops every row with the answered row's id. On failure the row stays, and
                // showError publishes the rows again.
                items.value = currentItems().filter { it.id != item.id }
            }
            .addTo(disposables)
    }

    /** Reports the failure and shows the rows again, which takes down the spinner of a tapped row. */
    private fun showError(error: Throwable) {
        // The message comes from getMessage, supplied by the MessagePipe delegate.
        onError(getMessage(), error)
        items.value = currentItems()
    }

    /**
     * Empty before the first page arrives, so appends and filters work on an empty list.
     */
    private fun currentItems(): List<ListItem> = items.value ?: emptyList()

    override fun onCleared() {
        // dispose rather than clear, since the view model takes no further work once cleared.
        disposables.dispose()
    }
}
