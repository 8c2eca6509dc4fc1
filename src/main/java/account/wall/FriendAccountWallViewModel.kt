/*
 * Drives the wall screen for another user's account: it fetches that user's Friend record, turns
 * it into a header entry with action buttons, and merges that header, the user's custom fields and
 * badges into the posts list exposed as filterItems. onRefresh starts whichever loads still have
 * no data. loadAccount stores the Friend in friendLiveData, which feeds both derived widgets, and
 * then loads the feed. Header button presses reach the listener object, which calls one of the
 * private repository actions; these mostly post a message string on success and reload the account
 * so the header reflects the new relationship state. Every subscription made here is added to
 * requestTrash.trash.
 */
package account.wall

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.feed.GroupFeedViewModel
import app.feed.GroupHeaderViewModel
import app.feed.GroupHeaderWallViewModel
import app.feed.GroupInfoViewModel
import app.feed.GroupMembersViewModel
import app.feed.GroupFeedViewModel2
import app.feed.InviteCardViewModel
import app.feed.MarketingViewModel
import app.feed.WallType
import app.feed.wall.WallEntry
import app.feed.wall.insertLatestIntoList
import app.profile.AccountViewModel
import app.profile.AuthorWidgetListener
import wall.WallFeedController
import injection.ServiceLocator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.combineWith
import uk.co.valroro.disciple.core.kernel.isEmpty
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.friendaccount.FriendAccountRepository
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.friendaccount.ReportUserRequest

/**
 * Passes most constructor arguments straight to AccountWallViewModel and keeps application, userId
 * and requestTrash for its own calls. userId is a String, but several actions call
 * userId.toLong(), which throws NumberFormatException if it is not numeric.
 */
class FriendAccountWallViewModel(private val application: Application,
                                      private val userId: String,
                                      wallType: WallType,
                                      groupName: String?,
                                      feedController: WallFeedController,
                                      postsSubVM: GroupFeedViewModel2,
                                      membersCardSubVM: GroupMembersViewModel,
                                      digestEmailCardSubVM: MarketingViewModel,
                                      groupsCardSubVM: GroupFeedViewModel,
                                      actionbarSubVM: GroupHeaderViewModel,
                                      inviteCardSubVM: InviteCardViewModel,
                                      groupHeaderSubVM: GroupInfoViewModel,
                                      groupRequestMembershipSubVm: GroupHeaderWallViewModel,
                                      messagePipe: MessagePipe,
                                      private val requestTrash: RequestTrash,
                                      groupKey: String,
                                      group: Group?,
                                      compactCards: Boolean) : AccountWallViewModel(application,
    wallType,
    groupKey,
    group,
    groupName,
    feedController,
    postsSubVM,
    membersCardSubVM,
    digestEmailCardSubVM,
    groupsCardSubVM,
    actionbarSubVM,
    inviteCardSubVM,
    groupHeaderSubVM,
    groupRequestMembershipSubVm,
    messagePipe,
    requestTrash,
    compactCards) {

    // Repositories this view model reads, resolved as one bundle through ServiceLocator rather
    // than passed in the constructor.
    interface FriendAccountDependencies {
        val friendRequestsRepository: FriendRequestsRepository
        val conversationsRepository: ConversationsRepository
        val appRepository: AppRepository
        val friendAccountRepository: FriendAccountRepository
    }

    // Resolved on first access with no locking (LazyThreadSafetyMode.NONE), so the locator is not
    // queried until an action or load actually needs a repository.
    private val dependencies by lazy(LazyThreadSafetyMode.NONE) {
        ServiceLocator.get(application, FriendAccountDependencies::class.java)
    }

    // Holds the last Friend returned by loadAccount; the actions below read its displayName for
    // their messages, so before the first load it is null and those messages get null or an empty
    // string.
    private val friendLiveData = MutableLiveData<Friend>()
    // Each new Friend value also updates the action bar title through showGroupName, then builds a
    // fresh header entry, so the header is rebuilt on every account reload.
    val friendWidgetLiveData = friendLiveData.map {
        actionbarSubVM.showGroupName(it.displayName)
        createFriendWidget(it)
    }

    // Emits null until both the friend and the custom field definitions are present, then builds
    // an entry from the friend's customUserValues against those definitions.
    val friendWidgetWithFields = combineWith(friendLiveData, customUserFields) { user, customUserFields ->
        if (user != null && customUserFields != null) {
            buildCustomFieldsItem(user.customUserValues, customUserFields)
        } else {
            null
        }
    }

    // Starts from the posts list and inserts the header with index 0 and third argument false,
    // then the custom fields entry and the badges entry, both with index 1; each LiveData's latest
    // value is what gets inserted.
    override val filterItems: LiveData<List<WallEntry>> = postsSubVM.getPostsLiveData().insertLatestIntoList(friendWidgetLiveData, 0, false)
        .insertLatestIntoList(friendWidgetWithFields, 1)
        .insertLatestIntoList(badgesItemLive, 1)

    // Receives clicks from the header widget built in createFriendWidget; every callback ignores
    // its AccountViewModel argument and delegates to one action of this class.
    private val authorWidgetListener = object : AuthorWidgetListener {
        override fun onFollowClicked(authorWidgetVM: AccountViewModel) {
            unfollowUser()
        }

        override fun onUnfollowClicked(authorWidgetVM: AccountViewModel) {
            acceptFriendRequest()
        }

        override fun onSendMessageClicked(authorWidgetVM: AccountViewModel) {
            sendFriendRequest()
        }

        override fun onAddFriendClicked(authorWidgetVM: AccountViewModel) {
            messageUser()
        }

        override fun onCancelRequestClicked(authorWidgetVM: AccountViewModel) {
            // Does nothing if no friend has loaded yet; otherwise emits the friend's id and name
            // on authorProfileClicks.
            friendLiveData.value?.let { friend ->
                authorProfileClicks.accept(Pair(friend.id, friend.displayName))
            }
        }

        override fun onIgnoreRequestClicked(authorWidgetVM: AccountViewModel) {
            followUser()
        }

        override fun onIgnoreMessagesClicked(authorWidgetVM: AccountViewModel) {
            // Same null guard as above, emitting id and name on authorMessageClicks instead.
            friendLiveData.value?.let { friend ->
                authorMessageClicks.accept(Pair(friend.id, friend.displayName))
            }
        }

        override fun onBlockClicked(authorWidgetVM: AccountViewModel) {
            unfriendUser()
        }

        override fun onThreeDotsClicked(authorWidgetVM: AccountViewModel) {
            ignoreFriendRequest()
        }

        override fun onProfileVerifiedClicked(authorWidgetVM: AccountViewModel) {
            cancelFriendRequest()
        }

        override fun onReportUser(request: ReportUserRequest) {
            reportUser(request)
        }

        override fun onSideInfoClicked(authorWidgetVM: AccountViewModel) {
            blockUser()
        }
    }

    // Re-subscribes to events and clears loadingState, then loads only the pieces whose LiveData
    // is still empty, so a refresh after a full load fetches nothing. If the combined filterItems
    // list is empty, the account and custom fields are requested again even when their own checks
    // already passed.
    override fun onRefresh() {
        observeEvents()

        loadingState.value = false

        if (badgesResponse.isEmpty()) {
            loadBadges(userId)
        }

        if (friendLiveData.isEmpty()) {
            loadAccount()
        }

        if (customUserFields.isEmpty()) {
            loadCustomUserFields()
        }

        if (filterItems.isEmpty()) {
            loadAccount()
            loadCustomUserFields()
        }
    }

    private fun cancelFriendRequest() {
        // Completable request; on success shows the cancelled message and reloads the account so
        // the header's request state updates.
        dependencies.friendRequestsRepository.cancelFriendship(userId.toLong()).subscribeBy(
            onError = {
                errors.accept(it)
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_message_request_cancel_toast))
                loadAccount()
            }
        ).addTo(requestTrash.trash)
    }

    // Called after a friend request is accepted. Errors are reported through
    // CreateConversationErrorHandler, as in messageUser.
    private fun createConversationWithUser(userId: Long): Disposable {
        // Takes the id as a Long already converted by acceptFriendRequest. The new conversation is
        // emitted on the conversation relay, the same route messageUser uses.
        return dependencies.conversationsRepository.createConversation(listOf(userId)).subscribeBy(
            onError = CreateConversationErrorHandler,
            onSuccess = {
                conversation.accept(it)
            }
        ).addTo(requestTrash.trash)
    }

    private fun messageUser() {
        // Opens or creates a one-member conversation with this user and emits it on conversation;
        // no reload, since the relationship does not change.
        dependencies.conversationsRepository.createConversation(mutableListOf(userId.toLong())).subscribeBy(
            onError = CreateConversationErrorHandler,
            onSuccess = {
                conversation.accept(it)
            }
        ).addTo(requestTrash.trash)
    }

    // The header's AccountViewModel gets authorWidgetListener as its presenter, so its buttons
    // call back into this class. hasActions is read from appRepository each time the header is
    // built, so toggling messaging takes effect on the next account load.
    private fun createFriendWidget(friend: Friend): WallEntry {
        return WallEntry.AccountHeaderEntry(
            accountWidgetVM = AccountViewModel(
                presenter = authorWidgetListener,
                id = friend.id
            )
        ).also {
            it.publishFriend(
                account = friend,
                hasActions = dependencies.appRepository.isMessagingEnabled()
            )
        }
    }

    private fun followUser() {
        // Fetched before the request so the completion handler only has to ask whether
        // notifications are enabled.
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(application)
        dependencies.friendRequestsRepository.followUser(userId).subscribeBy(
            onError = {
                errors.accept(it)
            },
            onComplete = {
                val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
                if (areNotificationsEnabled) {
                    // With notifications enabled, shows the followed message with "on" and the
                    // friend's name; otherwise sends the name (empty if no friend loaded) on
                    // nameSubject instead of posting a message.
                    valueSubject.accept(application.getString(R.string.fm_user_followed_toast, "on", friendLiveData.value?.displayName))
                } else {
                    nameSubject.accept(friendLiveData.value?.displayName ?: "")
                }
                loadAccount()
            }
        ).addTo(requestTrash.trash)
    }

    private fun ignoreFriendRequest() {
        // Unlike the other actions, a failure here posts a message string on valueSubject rather
        // than passing the throwable to errors.
        dependencies.friendRequestsRepository.ignoreFriendsRequest(userId.toLong()).subscribeBy(
            onError = {
                valueSubject.accept(application.getString(R.string.fm_message_request_ignored_error_toast))
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_message_request_ignored_toast))
                loadAccount()
            }
        ).addTo(requestTrash.trash)
    }

    private fun blockUser() {
        // On success posts the block message and emits the friend's display name, or an empty
        // string, on userIdSubject; the account is not reloaded.
        dependencies.friendRequestsRepository.ignoreUser(userId).subscribeBy(
            onError = {
                errors.accept(it)
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_block_user_success))
                userIdSubject.accept(friendLiveData.value?.displayName ?: "")
            }
        ).addTo(requestTrash.trash)

    }

    private fun reportUser(request: ReportUserRequest) {
        // Captured before the request, so the success message uses the name as it was when the
        // report was made.
        val displayName = friendLiveData.value?.displayName
        dependencies.friendRequestsRepository.reportUser(request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        errors.accept(it)
                    },
                    onComplete = {
                        val message = application.getString(R.string.fm_report_user_success, displayName)
                        valueSubject.accept(message)
                        if (request.block) {
                            // Only when the request also asked to block is the name emitted on
                            // userIdSubject, matching what blockUser emits.
                            userIdSubject.accept(friendLiveData.value?.displayName ?: "")
                        }
                    }
                ).addTo(requestTrash.trash)
    }

    // The only public action; the repository returns a single value (onSuccess), and results are
    // delivered on the main thread before the reload.
    fun sendFriendRequest() {
        dependencies.friendRequestsRepository.sendFriendRequest(userId.toLong())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        errors.accept(it)
                    },
                    onSuccess = {
                        valueSubject.accept(application.getString(R.string.fm_message_request_sent_toast))
                        loadAccount()
                    }
                ).addTo(requestTrash.trash)
    }

    private fun unfollowUser() {
        // Read before the request so the "off" message keeps the name even if a reload replaces
        // friendLiveData first.
        val displayName = friendLiveData.value?.displayName
        dependencies.friendRequestsRepository.unfollowUser(userId).subscribeBy(
            onError = {
                errors.accept(it)
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_user_followed_toast, "off", displayName))
                loadAccount()
            }
        ).addTo(requestTrash.trash)
    }

    private fun unfriendUser() {
        // Here the name is read at completion from friendLiveData, then the account is reloaded.
        dependencies.friendRequestsRepository.unfriend(userId).subscribeBy(
            onError = {
                errors.accept(it)
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_message_request_unfriended_toast, friendLiveData.value?.displayName))
                loadAccount()
            }
        ).addTo(requestTrash.trash)
    }

    // Observed on the main thread because onSuccess sets friendLiveData.value directly, which
    // LiveData allows only there. The feed is requested only after the friend arrives, with the
    // friend's own id and 20. Failures are only captured by LoadAccountErrorHandler, so the screen
    // just keeps its previous data.
    override fun loadAccount() {
        dependencies.friendAccountRepository.getFriendAccount(userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = LoadAccountErrorHandler,
                    onSuccess = {
                        friendLiveData.value = it
                        loadFeed(it.id, 20)
                    }
                )
                .addTo(requestTrash.trash)
    }

    private fun acceptFriendRequest() {
        // Shadows the String property with its Long form, so the request and
        // createConversationWithUser both get the numeric id.
        val userId = userId.toLong()
        // On success posts the accepted message, reloads the header, then creates a conversation
        // with the new friend; a failure posts a message string instead of the throwable.
        dependencies.friendRequestsRepository.acceptFriendsRequest(userId).subscribeBy(
            onError = {
                valueSubject.accept(application.getString(R.string.fm_message_request_cancel_error_toast))
            },
            onComplete = {
                valueSubject.accept(application.getString(R.string.fm_message_request_accepted_toast))
                loadAccount()
                createConversationWithUser(userId)
            }
        ).addTo(requestTrash.trash)
    }

    // A stateless function object, so the same instance can be passed as onError to every
    // loadAccount subscription; it only records the error with a fixed tag.
    private object LoadAccountErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            captureException(FriendAccountWallViewModel::class, error, "FriendAccountWallFragmentV2VM#loadAccount")
        }
    }

    // Reports conversation creation failures from messageUser and createConversationWithUser.
    // The tag string is the identifier
    // sent with the captured exception.
    private object CreateConversationErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            captureException(FriendAccountWallViewModel::class, error, "FriendAccountWallFragmentV2VM#createConversation")
        }
    }

    // Declares no members.
    companion object
}
