/*
 * Backs a member directory list by paging through member searches built from the current filters,
 * then publishing mapped list items and one-shot conversation events through LiveData.
 * loadNextPage only loads once a search response has set nextUrl, so loadFirstPage has to run
 * first. All Rx work is held in one CompositeDisposable, which is cleared in onCleared; that
 * method also detaches the filter store. Filters can be stashed, emptied and later put back.
 */
package app.members.directory

import app.core.data.SingleUseEvent as Event
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.members.filters.FilterSource
import app.members.filters.FiltersStore
import app.members.filters.MembersSearchParamMapper
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.members.MembersRepository

class MemberDirectoryViewModel(
    private val membersRepository: MembersRepository,
    private val filtersDataSource: FiltersStore,
    private val conversationsRepository: ConversationsRepository,
    private val memberDirectoryListItemFactory: MemberListItem.MemberItemMapper,
    private val membersSearchParamFactory: MembersSearchParamMapper
) : ViewModel(), MessagePipe {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The next page's cursor is written on the io thread after each successful search. It is null
     * both before the first load and after the last page, and loadNextPage treats both cases the
     * same way.
     */
    private var nextUrl: String? = null

    private val conversationLiveData = MutableLiveData<Event<Conversation>>()
    private val userIdLiveData = MutableLiveData<Event<String>>()
    private val membersItems = MutableLiveData<List<MemberListItem>>()

    val conversation: LiveData<Event<Conversation>> = conversationLiveData
    val userId: LiveData<Event<String>> = userIdLiveData
    val members: LiveData<List<MemberListItem>> = membersItems

    private val message = MutableLiveData<MessagePipe.Message>()

    override fun getMessage() = message

    fun startConversation(userId: String) {
        // A userId that is not a number fails in toLong, is reported through onError and completes
        // without any request. If creating the conversation fails, the user id is posted so the
        // screen can act on that user, and the error still reaches the subscribe error handler.
        disposables.add(Maybe
                .fromCallable { listOf(userId.toLong()) }
                .doOnError(this::onError)
                .onErrorComplete()
                .flatMapCompletable {
                    conversationsRepository
                            .createConversation(it)
                            .doOnSuccess {
                                conversationLiveData.postValue(Event(it))
                            }
                            .doOnError {
                                userIdLiveData.postValue(Event(userId))
                            }
                            .ignoreElement()
                }
                .subscribe({ }, this::onError))
    }

    private fun getMembersItems() = membersItems.value ?: listOf()

    fun loadNextPage() {
        // The property is copied into a local so the null check holds even if a search response
        // updates the property meanwhile.
        val nextUrl = nextUrl
        if (nextUrl == null) {
            Timber.d("End reached cachedMembersItems=${getMembersItems().size}")
        } else {
            Timber.d("Loading next url=${nextUrl}")
            loadMembers(nextUrl)
        }
    }

    private fun loadMembers(nextUrl: String?) {
        // A null url marks the first page. Its response replaces the list, while later pages are
        // merged with the items already posted.
        val firstPage = nextUrl == null

        disposables.add(
                Single
                        .defer {
                            // defer reads the filters when the chain is subscribed rather than
                            // when it is built.
                            membersRepository.membersSearch(membersSearchParamFactory.toSearchParam(filtersDataSource.getFilters()), nextUrl)
                        }
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess {
                            this.nextUrl = it.data.nextPage
                        }
                        .map {
                            if (firstPage)
                                memberDirectoryListItemFactory.mapSearchResponse(it)
                            else
                                memberDirectoryListItemFactory.mergeWithCached(it, getMembersItems())
                        }
                        .subscribe(membersItems::postValue, this::onError))

    }

    fun loadFirstPage() {
        Timber.d("Loading first page")
        loadMembers(null)
    }

    private var savedFilters: List<FilterSource>? = null

    fun clearSavedFilters() {
        savedFilters = null
    }

    /**
     * This does nothing when no filters are saved. It keeps savedFilters set, so the same filters
     * can be restored again until clearSavedFilters is called.
     */
    fun restoreFilters() {
        savedFilters?.let { filtersDataSource.setFilters(it) }
    }

    fun saveFilters() {
        // The ArrayList copy keeps the saved filters separate from the list the store returns
        // before the store is emptied.
        savedFilters = ArrayList(filtersDataSource.getFilters())
        filtersDataSource.setFilters(listOf())
    }

    override fun onCleared() {
        disposables.clear()
        filtersDataSource.detach()
    }

}
