/*
 * Backs the messages screens by turning repository streams into LiveData. The init block
 * subscribes to the repository data streams on the main thread and copies each item into a
 * LiveData. The load methods only start repository work and keep its Disposable, so their results
 * reach the UI through those streams. One-off actions such as accepting friends, creating
 * conversations and sending or marking messages subscribe directly and write their own result or
 * error LiveData. currentConversationId is shared state read by loadConversation, sendMessage,
 * sendConversationPush and the new-message handler.
 */
package uk.co.valroro.domain.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import app.core.data.SingleUseEvent as Event
import app.core.data.postEvent
import app.messageinput.MessageInputWidgetViewModel as CardStyler
import app.messageinput.ChatInteractions as PaywallDialogs
import io.reactivex.Completable
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.Path
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository

/**
 * Implements PaywallDialogs itself and hands this to the input widget, so the widget's send action
 * comes back through the sendMessage override below.
 */
class ViewModelMessages(
    private val conversationRepository: ConversationsRepository,
    private val requestsRepository: FriendRequestsRepository,
    private val accountRepository: AccountRepository,
    private val accountNotificationRepository: AccountNotificationsRepository,
    private val retrofit: Retrofit,
    private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory,

    ) : PaywallDialogs, ViewModel() {

    /**
     * Retrofit endpoint used only by exitConversation2, which creates an implementation from the
     * injected Retrofit on every call.
     */
    interface ConversationsApi {

        /**
         * The id argument is substituted into the conversationId path segment, so exiting
         * conversation 42 sends DELETE to /api/v1/conversations/42/membership.
         */
        @DELETE("/api/v1/conversations/{conversationId}/membership")
        fun exitConversation(@Path("conversationId") id: Long): Completable
    }

    /**
     * Starts at 0, which sendConversationPush treats as no conversation selected. loadConversation
     * and sendMessage send it as a string without that check, so set it first.
     */
    private var currentConversationId: Long = 0L
    /**
     * Every subscription added here ends when onCleared disposes it. After that, anything added is
     * disposed immediately, per RxJava CompositeDisposable.
     */
    private val disposables = CompositeDisposable()
    private val friendsLiveData: MutableLiveData<EndlessList<Friend>> = MutableLiveData()

    /**
     * Success carries the accepted user id parsed to Long. Failures go to acceptFriendError as a
     * BasicError wrapping the Throwable.
     */
    private val acceptFriendResult: MutableLiveData<Event<Long>> = MutableLiveData()
    private val acceptFriendError: MutableLiveData<BasicError> = MutableLiveData()

    private val ignoreFriendResult: MutableLiveData<Event<Long>> = MutableLiveData()
    private val ignoreFriendError: MutableLiveData<BasicError> = MutableLiveData()

    private val conversationsLiveData: MutableLiveData<EndlessList<ConversationListItem>> =
        MutableLiveData()

    private val conversationsErrorLiveData: MutableLiveData<BasicError> = MutableLiveData()
    private val messagesLiveData: MutableLiveData<EndlessList<ConversationMessage>> =
        MutableLiveData()

    /**
     * The String is the requestId given to createConversation, echoed back so an observer can
     * match the created conversation to its request.
     */
    private val createConversationResult: MutableLiveData<Event<Pair<Conversation, String>>> =
        MutableLiveData()

    private val conversationLiveData: MutableLiveData<Conversation> = MutableLiveData()
    private val sentMessageLiveData: MutableLiveData<ConversationMessage> = MutableLiveData()
    private val sendMessageErrorLiveData: MutableLiveData<BasicError> = MutableLiveData()
    private val messageReadResult: MutableLiveData<Event<String>> = MutableLiveData()
    /**
     * Built with this as its interactions. sendMessage clears its input on both success and
     * failure.
     */
    private val inputWidgetVM = CardStyler(this)

    private val exitConversationResult = MutableLiveData<Event<Result<Unit>>>()
    /**
     * Exposed as read-only LiveData, unlike the other results, whose getters return the
     * MutableLiveData itself.
     */
    val exitConversationLiveData: LiveData<Event<Result<Unit>>> = exitConversationResult

    /**
     * No observeOn is applied, so the callbacks are not moved to the main thread. Both outcomes
     * are published with postEvent rather than the setValue used elsewhere.
     */
    fun exitConversation2(conversationId: Long) {
        retrofit
            .create(ConversationsApi::class.java)
            .exitConversation(conversationId)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Failed to exit messages")
                    exitConversationResult.postEvent(Result.failure(it))
                },
                onComplete = {
                    exitConversationResult.postEvent(Result.success(Unit))
                }
            )
            .addTo(disposables)
    }

    /**
     * These streams are subscribed before any load call, so the first emission from a load reaches
     * its LiveData. setValue requires the main thread, so each stream is observed there.
     */
    init {
        // An onError ends this subscription, so after a stream error its LiveData receives no
        // further items until a new ViewModel subscribes again.
        conversationRepository.friendsData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = FriendsErrorReporter,
                onNext = friendsLiveData::setValue
            )
            .addTo(disposables)

        conversationRepository.conversationsData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = ConversationsDataErrorReporter,
                onNext = conversationsLiveData::setValue
            ).addTo(disposables)

        // Load failures arrive here as ordinary BasicError items. The onError handler only covers
        // this error stream itself failing.
        conversationRepository.conversationsError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = ConversationsErrorReporter,
                onNext = conversationsErrorLiveData::setValue
            ).addTo(disposables)

        conversationRepository.messagesData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = messagesLiveData::setValue,
                onError = MessagesDataErrorReporter,
            )
            .addTo(disposables)

        // Each notification reloads the conversation list. Messages reload only for the open
        // conversation: with currentConversationId 42, a notification for "42" reloads both, while
        // one for "7" reloads only the list.
        accountNotificationRepository.newMessage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    conversationRepository.getConversations()
                        .addTo(disposables)

                    if (currentConversationId == it.conversationId.toLong()) {
                        conversationRepository.getMessages(it.conversationId)
                            .addTo(disposables)
                    }
                },
                onError = NewMessageErrorIgnorer
            )
            .addTo(disposables)
    }

    /**
     * Fetches the conversation for currentConversationId. A result goes to conversationLiveData,
     * and failures are only logged, leaving the LiveData unchanged.
     */
    fun loadConversation() {
        conversationRepository.getConversation(currentConversationId.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = GetConversationErrorLogger,
                onSuccess = conversationLiveData::setValue
            )
            .addTo(disposables)
    }

    fun getConversationId(): Long {
        return currentConversationId
    }

    /**
     * Only stores the id and starts no load. loadMessages takes its own id and never updates this,
     * so new-message refreshes follow only the id set here.
     */
    fun setConversationId(conversationId: Long) {
        currentConversationId = conversationId
    }

    /**
     * These getters return the mutable holders, so callers can also write to them.
     */
    fun getConversationsErrorLiveData(): MutableLiveData<BasicError> = conversationsErrorLiveData
    fun getConversationsLiveData(): MutableLiveData<EndlessList<ConversationListItem>> = conversationsLiveData
    fun getFriendsLiveData(): MutableLiveData<EndlessList<Friend>> = friendsLiveData
    fun getConversationLiveData(): MutableLiveData<Conversation> = conversationLiveData
    fun getCreateConversationResult(): MutableLiveData<Event<Pair<Conversation, String>>> =
        createConversationResult

    fun getAcceptFriendResult(): MutableLiveData<Event<Long>> = acceptFriendResult
    fun getAcceptFriendError(): MutableLiveData<BasicError> = acceptFriendError
    fun getIgnoreFriendResult(): MutableLiveData<Event<Long>> = ignoreFriendResult
    fun getIgnoreFriendError(): MutableLiveData<BasicError> = ignoreFriendError
    fun getSendMessageErrorLiveData(): MutableLiveData<BasicError> = sendMessageErrorLiveData
    fun getInputWidgetVM(): CardStyler = inputWidgetVM
    fun getMessagesLiveData(): MutableLiveData<EndlessList<ConversationMessage>> =
        messagesLiveData

    /**
     * Ignores the widget argument and sends through sendMessage(content), which clears this
     * ViewModel's own inputWidgetVM.
     */
    override fun sendMessage(messageInputWidgetVM: CardStyler, content: String) {
        sendMessage(content)
    }

    /**
     * Disposing here stops every subscription collected in disposables, including repository loads
     * started by the load methods.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * userId must be numeric: toLong throws NumberFormatException before anything subscribes. On
     * success, the same parsed id is wrapped in an Event.
     */
    fun acceptFriendRequest(userId: String) {
        requestsRepository
            .acceptFriendsRequest(userId.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { acceptFriendError.setValue(BasicError(it)) },
                onComplete = { acceptFriendResult.setValue(Event(userId.toLong())) }
            )
            .addTo(disposables)
    }

    /**
     * Mirrors acceptFriendRequest with its own result and error LiveData, including the
     * NumberFormatException on a non-numeric userId.
     */
    fun ignoreFriendRequest(userId: String) {
        requestsRepository
            .ignoreFriendsRequest(userId.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { ignoreFriendError.setValue(BasicError(it)) },
                onComplete = { ignoreFriendResult.setValue(Event(userId.toLong())) }
            )
            .addTo(disposables)
    }

    /**
     * Its results arrive through the conversationsData stream subscribed in init. The new-message
     * handler calls the same repository method.
     */
    fun loadConversations() {
        conversationRepository.getConversations()
            .addTo(disposables)
    }

    /**
     * Does not check hasConversationsNextPage or isLoading itself. Callers use those to decide
     * whether to request another page.
     */
    fun loadConversationsNextPage() {
        conversationRepository.conversationsNextPage()
            .addTo(disposables)
    }

    /**
     * Loads messages for the given id without changing currentConversationId.
     */
    fun loadMessages(conversationId: String) {
        conversationRepository.getMessages(conversationId)
            .addTo(disposables)
    }

    fun loadMessagesNextPage() {
        conversationRepository.messagesNextPage()
            .addTo(disposables)
    }

    fun loadFriends() {
        conversationRepository.getFriends("1", "")
            .addTo(disposables)
    }

    /** Whether a page of conversations is loading now. */
    fun isLoading(): Boolean = conversationsLiveData.value is EndlessList.Loading

    /**
     * Delegates to the repository; this ViewModel keeps no paging state of its own.
     */
    fun hasConversationsNextPage(): Boolean =
        conversationRepository.hasConversationsNextPage()

    /**
     * requestId is not sent to the repository, only paired with the created Conversation. Failures
     * are reported but produce no LiveData value.
     */
    fun createConversation(
        ids: List<Long>,
        requestId: String
    ) {
        conversationRepository.createConversation(ids)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = CreateConversationErrorReporter,
                onSuccess = {
                    createConversationResult.setValue(
                        Event(it to requestId)
                    )
                }
            )
            .addTo(disposables)
    }

    /**
     * Falls back to an empty string when no user instance is available, so then no non-empty id
     * matches.
     */
    fun isCurrentUser(id: String) = (accountRepository.latestUserInstance()?.id ?: "") == id

    /**
     * Each Either from createMessage becomes a one-item Observable, so a getOrThrow throw reaches
     * onError here. The input is cleared on both paths, so a failed send also empties the widget.
     */
    fun sendMessage(content: String) {
        conversationRepository.createMessage(currentConversationId.toString(), content)
            .flatMap(EitherToMessageObservable::invoke)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    inputWidgetVM.clearInput()
                    sentMessageLiveData.setValue(it)
                },
                onError = {
                    inputWidgetVM.clearInput()
                    sendMessageErrorLiveData.setValue(BasicError(it))
                })
            .addTo(disposables)
    }

    /**
     * Builds deep-link arguments for the open conversation, for example path /messages/42 for id
     * 42, and passes them to pnMessage synchronously with no subscription.
     */
    fun sendConversationPush() {
        if (currentConversationId == 0L) return
        accountNotificationRepository
            .pnMessage()
            .accept(
                deepLinkArgumentsFactory.create(
                    "",
                    "/messages/$currentConversationId"
                )
            )
    }

    /**
     * Delegates straight to the repository without subscribing or keeping a Disposable.
     */
    fun removeConversation(item: ConversationListItem) {
        conversationRepository.removeListItem(item)
    }

    /**
     * A null message or null id does nothing. On success, messageReadResult receives the requested
     * messageId, not the emitted String. A failure is only logged with that id.
     */
    fun markMessageRead(message: ConversationMessage?) {
        message?.id?.let { messageId ->
            conversationRepository.markMessageRead(messageId)
                .flatMap(EitherToStringObservable::invoke)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = MarkReadErrorLogger(messageId),
                    onNext = {
                        messageReadResult.setValue(
                            Event(
                                messageId
                            )
                        )
                    }
                )
                .addTo(disposables)
        }
    }

    companion object
}
