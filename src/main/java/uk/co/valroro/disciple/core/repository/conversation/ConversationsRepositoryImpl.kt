/*
 * Runs ConversationService calls on the IO scheduler and keeps three paged lists (conversations,
 * messages and friends) in EndlessListManager instances, which callers observe through
 * publishList. Load methods subscribe internally and hand back a Disposable. A first-page load
 * replaces its list with set, while a next-page load marks the list loading and then appends,
 * storing the next-page URL taken from the response meta. Next-page methods depend on nextPage
 * having been stored by an earlier load; while it is null they start nothing and return an already
 * disposed Disposable. Errors from the internal loads go to one shared PublishSubject.
 * createConversation and createMessage start background reloads after they succeed.
 */
package uk.co.valroro.disciple.core.repository.conversation

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.flattenEither
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.converters.ConversationsConverter
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto

class ConversationsRepositoryImpl(
    private val conversationService: ConversationService
) : ConversationsRepository {

    companion object {
        const val TAG = "PreviewCardRepositoryImpl"
    }

    /**
     * Holds friend-request items and conversation items in one list; its nextPage points only at
     * further conversation pages.
     */
    private val conversationsListManager: EndlessListManager<ConversationListItem> =
        EndlessListManagerImpl()

    /**
     * One error channel shared by the conversation, message and friend loads. As a PublishSubject
     * it replays nothing, so a subscriber sees only errors emitted after it subscribes.
     */
    private val conversationsListError = PublishSubject.create<BasicError>()
    /**
     * Holds the messages of whichever conversation getMessages last loaded, because each
     * getMessages call replaces the contents.
     */
    private val messagesListManager: EndlessListManager<ConversationMessage> =
        EndlessListManagerImpl()

    /**
     * Filled by getFriends, searchFriendsByName and friendsNextPage, so a search replaces the list
     * and its next-page URL.
     */
    private val friendsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()

    override fun conversationsData(): Observable<EndlessList<ConversationListItem>> =
        conversationsListManager.publishList

    override fun conversationsError(): Observable<BasicError> = conversationsListError

    /**
     * A null nextPage means either the last page was reached or no first page has been loaded yet.
     */
    override fun conversationsNextPage(): Disposable {
        val conversationsNextPageUrl = conversationsListManager.nextPage
        return if (conversationsNextPageUrl != null) {
            conversationService.conversationsNextPage(conversationsNextPageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe { conversationsListManager.loading() }
                .map<Either<BasicError, uk.co.valroro.disciple.core.repository.conversation.model.ConversationsWithMeta>> { either ->
                    val conversationsDto = either.asRight()!!
                    val meta = conversationsDto.meta
                    val conversationsWithMeta =
                        ConversationsConverter.convertConversationsResponse(conversationsDto)
                    // Adds only conversation items and stores meta?.next; a null next stops
                    // further conversationsNextPage calls.
                    conversationsListManager.append(
                        conversationsWithMeta.conversations.map {
                            ConversationListItem.ConversationItem(
                                it
                            )
                        },
                        meta?.next
                    )
                    Either.Right(conversationsWithMeta)
                }
                .flattenEither()
                .subscribeBy(
                    onError = {
                        conversationsListError.onNext(BasicError(it))
                    }
                )
        } else Disposables.disposed()
    }

    override fun createConversation(recipientIds: List<Long>): Maybe<Conversation> {
        // Starts as an already disposed Disposable, so doOnDispose has something to dispose even
        // when the stream is disposed before creation succeeds.
        var getConversationsDisposable = Disposables.disposed()
        return conversationService.createConversation(
            CreateConversationRequestDto(
                recipientIds
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapMaybe {
                // Refreshes the conversation list in the background; the Disposable is kept so
                // that disposing the returned Maybe also cancels this reload.
                getConversationsDisposable = getConversations()
                // The converter runs only when the inner Maybe is subscribed; if it returns null,
                // Maybe.fromCallable completes empty instead of emitting.
                Maybe.fromCallable<Conversation> { ConversationsConverter.convertConversationResponse(it) }
            }
            .doOnDispose { getConversationsDisposable.dispose() }
    }

    override fun createMessage(
        conversationId: String,
        content: String
    ): Observable<Either<BasicError, ConversationMessage>> {
        var getConversationsDisposable = Disposables.disposed()
        var getMessagesDisposable = Disposables.disposed()
        // conversationId.toLong() runs while the request is being built, so a non-numeric id
        // throws at call time, before any stream is returned.
        return conversationService.createMessage(
            conversationId, CreateMessageRequestDto(
                conversationId.toLong(), CreateMessageParamsDto(content)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, ConversationMessage>> {
                // Any exception thrown here, including a null from convertMessage, is turned by
                // onErrorReturn into Either.Left(BasicError()), which drops the cause.
                val message = ConversationsConverter.convertMessage(it.asRight()!!.message)!!
                // Reloads the conversation list and this conversation's messages
                getConversationsDisposable = getConversations()
                // set replaces the message list, so the list falls back to the first page and any
                // pages appended by messagesNextPage are lost.
                getMessagesDisposable = getMessages(conversationId)
                Either.Right(message)
            }
            .onErrorReturn { Either.Left(BasicError()) }
            .doOnDispose {
                // Cancels both reloads if they are still running when the caller disposes the
                // stream.
                getConversationsDisposable.dispose()
                getMessagesDisposable.dispose()
            }
    }

    override fun friendsData(): Observable<EndlessList<Friend>> = friendsListManager.publishList

    override fun friendsNextPage(): Disposable {
        val friendsNextPageUrl = friendsListManager.nextPage
        return if (friendsNextPageUrl != null) {
            conversationService.friendsNextPage(friendsNextPageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe { friendsListManager.loading() }
                .map {
                    // meta is read with a safe call, but the next line still requires a Right
                    // response.
                    val meta = it.asRight()?.meta
                    val list = ConversationsConverter.convertFriendsResponse(it.asRight()!!)
                    Pair(list, meta?.next)
                }
                .onErrorReturn {
                    // On failure the pair keeps the same URL. For example, if page URL X fails,
                    // append(emptyList, X) adds nothing and leaves nextPage at X, so the next call
                    // asks for X again.
                    conversationsListError.onNext(BasicError(it))
                    Pair(emptyList(), friendsNextPageUrl)
                }
                .subscribeBy(
                    onError = {
                        conversationsListError.onNext(BasicError(it))
                    },
                    onNext = { friendsWithMeta ->
                        friendsListManager.append(friendsWithMeta.first, friendsWithMeta.second)
                    }
                )
        } else {
            Disposables.disposed()
        }
    }

    /**
     * A single fetch returned to the caller and stored in no list manager; a null conversion gives
     * an empty Maybe.
     */
    override fun getConversation(conversationId: String): Maybe<Conversation> =
        conversationService.getConversation(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapMaybe {
                Maybe.fromCallable { ConversationsConverter.convertConversationResponse(it) }
            }

    /**
     * Builds the first page of the conversation list from two calls: friend requests first, then
     * conversations.
     */
    override fun getConversations(): Disposable {
        return conversationService.getRequests()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, ArrayList<ConversationListItem>>> { response ->
                val mappedFriends = response.asRight()!!.friendRequests.map {
                    ConversationsConverter.convertFriendRequest(it)
                }.toList()

                // getConversationsSync is a blocking call made inside map on the IO thread, and it
                // runs only after getRequests has emitted. If it fails, the whole load reports an
                // error.
                val conversationListWithMeta = ConversationsConverter
                    .convertConversationsResponse(conversationService.getConversationsSync())

                val conversationList: ArrayList<ConversationListItem> =
                    arrayListOf<ConversationListItem>()
                        .apply {
                            // At most 10 requests are listed ahead of the conversations. For
                            // example, 14 requests and 20 conversations give 30 items: 10
                            // RequestItems followed by 20 ConversationItems.
                            addAll(mappedFriends.take(10).map { ConversationListItem.RequestItem(it) })
                            addAll(
                                conversationListWithMeta.conversations.map {
                                    ConversationListItem.ConversationItem(
                                        it
                                    )
                                }
                            )
                        }
                // The next-page URL comes from the conversations response alone, so later pages
                // add conversation items only.
                conversationsListManager.nextPage = conversationListWithMeta.nextPage
                Either.Right(conversationList)
            }
            .flattenEither()
            .subscribeBy(
                onError = {
                    conversationsListError.onNext(BasicError(it))
                },
                onNext = {
                    conversationsListManager.set(it)
                }
            )
    }

    /**
     * page and perPage are passed through as strings. The result replaces the friend list, and the
     * response's next link becomes the friend list's nextPage.
     */
    override fun getFriends(page: String, perPage: String): Disposable {
        return conversationService.getFriends(page, perPage)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, List<Friend>>> {
                val meta = it.asRight()!!.meta
                val list = ConversationsConverter.convertFriendsResponse(it.asRight()!!)
                friendsListManager.nextPage = meta?.next
                Either.Right(list)
            }
            .flattenEither()
            .subscribeBy(
                onError = {
                    conversationsListError.onNext(BasicError(it))
                },
                onNext = {
                    friendsListManager.set(it)
                }
            )
    }

    /**
     * With no onErrorReturn, a failure ends in the subscribeBy onError. filterNotNull drops
     * messages that convertMessages returned as null.
     */
    override fun getMessages(conversationId: String): Disposable {
        return conversationService.getMessages(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                val meta = it.asRight()?.meta
                val list = ConversationsConverter.convertMessages(it.asRight()!!)
                Pair(list, meta?.next)
            }
            .subscribeBy(
                onError = {
                    conversationsListError.onNext(BasicError(it))
                },
                onNext = {
                    messagesListManager.set(it.first.filterNotNull(), it.second)
                }
            )
    }

    /**
     * Reports whether conversationsNextPage would start a request.
     */
    override fun hasConversationsNextPage(): Boolean {
        val conversationsNextPageUrl = conversationsListManager.nextPage
        return conversationsNextPageUrl != null
    }

    /**
     * Emits the given id on success. Errors are not turned into Left here, so they reach the
     * caller's subscriber.
     */
    override fun markMessageRead(messageId: String): Observable<Either<BasicError, String>> =
        conversationService.markMessageRead(messageId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                Either.Right(messageId)
            }

    override fun messagesData(): Observable<EndlessList<ConversationMessage>> =
        messagesListManager.publishList

    override fun messagesNextPage(): Disposable {
        // Same paging pattern as friendsNextPage, applied to the message list.
        val messagesNextPageUrl = messagesListManager.nextPage
        return if (messagesNextPageUrl != null) {
            conversationService.messagesNextPage(messagesNextPageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe { messagesListManager.loading() }
                .map {
                    val meta = it.asRight()?.meta
                    val list = ConversationsConverter.convertMessages(it.asRight()!!)
                    Pair(list, meta?.next)
                }
                .onErrorReturn {
                    conversationsListError.onNext(BasicError(it))
                    // Keeps the failed URL as nextPage, so the same page can be requested again.
                    Pair(emptyList(), messagesNextPageUrl)
                }
                .subscribeBy(
                    onError = {
                        conversationsListError.onNext(BasicError(it))
                    },
                    onNext = { messagesWithMeta ->
                        messagesListManager.append(
                            messagesWithMeta.first.filterNotNull(),
                            messagesWithMeta.second
                        )
                    }
                )
        } else {
            Disposables.disposed()
        }
    }

    /**
     * Edits only the local snapshot and calls no service. Every item whose id equals item.id is
     * removed; for example, ids [1, 2, 1] with item.id 1 leave [2]. With no current value, the
     * list is set to empty.
     */
    override fun removeListItem(item: ConversationListItem) {
        val currentList = conversationsListManager.list.value as EndlessList<ConversationListItem>?
        val newList = (currentList?.list ?: emptyList())
            .map { if (it.id == item.id) null else it }
            .mapNotNull { it }
        conversationsListManager.set(newList)
    }

    /**
     * Search results replace the friend list, and the search meta's next link becomes nextPage, so
     * friendsNextPage then pages through the search results.
     */
    override fun searchFriendsByName(query: String): Disposable =
        conversationService.searchFriendsByName(query)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, List<Friend>>> {
                val list = ConversationsConverter.convertFriendsResponse(it.asRight()!!)
                friendsListManager.nextPage = it.asRight()!!.meta?.next
                Either.Right(list)
            }
            .flattenEither()
            .subscribeBy(
                onError = {
                    conversationsListError.onNext(BasicError(it))
                },
                onNext = { friends ->
                    friendsListManager.set(friends)
                }
            )

    /**
     * Results go back to the caller instead of into friendsListManager. Any error becomes
     * Either.Left(BasicError()) without its cause.
     */
    override fun searchPeopleByName(query: String): Observable<Either<BasicError, List<Friend>>> =
        conversationService.searchPeopleByName(query)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, List<Friend>>> {
                val list = ConversationsConverter.convertSearchUsersResponse(it.asRight()!!)
                Either.Right(list)
            }
            .onErrorReturn { Either.Left(BasicError()) }
}
