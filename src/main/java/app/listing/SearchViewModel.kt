/*
 * Backs a search screen: it queries members, hashtags and the article archive through
 * repositories, turns each answer into ListElement rows with section headers or "no results"
 * headers, and posts them to LiveData on the main thread. searchAll, searchMembers and
 * loadNextArticlesPage clear the shared CompositeDisposable before starting, so each cancels
 * whatever is still running in it, while article searches run on their own disposable. nextPageUrl
 * is shared paging state: every successful archive request overwrites it, and paging and
 * hasNextPage read it. retryAction keeps the last retryable request so the screen can replay it.
 */
package app.listing

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.feature.archive.data.ArchiveSearchRepository
import uk.co.valroro.feature.archive.domain.ArchiveItem

/**
 * The Application is used only to resolve string resources once, at construction; all data comes
 * from the four repositories.
 */
class SearchViewModel(
        application: Application,
        private val hashtagsRepository: HashtagsRepository,
        private val groupsRepository: GroupsRepository,
        private val conversationsRepository: ConversationsRepository,
        private val archiveSearchRepository: ArchiveSearchRepository
) : ViewModel() {
    companion object

    val hashtagResultsLiveData = MutableLiveData<List<HashtagItem>>()
    /**
     * Holds the last query given to any search method, and hasQueryText reads it.
     */
    val queryLiveData = MutableLiveData<String>()
    /**
     * The flat row list the screen shows: searches replace it, paging appends to it.
     */
    val resultsLiveData = MutableLiveData<List<ListElement>>()
    val errorMessageLiveData = MutableLiveData<String>()
    /**
     * Receives whatever unfollowHashTag emits on success.
     */
    val selectedHashtagLiveData = MutableLiveData<String>()
    /**
     * Set only when unfollowing a hashtag fails.
     */
    private val errorLiveData = MutableLiveData<BasicError>()

    /**
     * Resolved once, so the titles keep the configuration in force when the ViewModel was built.
     */
    private val popularHashtagsTitle = application.getString(R.string.search_popular_hashtags)
    private val hashtagsTitle = application.getString(R.string.search_hashtags)
    private val membersTitle = application.getString(R.string.search_members)
    private val articlesTitle = application.getString(R.string.search_articles)

    private val hashtagsNoResults = application.getString(R.string.search_hashtags_no_results)
    private val articlesNoResults = application.getString(R.string.search_articles_no_results)
    private val membersNoResults = application.getString(R.string.search_members_no_results)

    private val exploreOtherGroups = application.getString(R.string.search_explore_other_groups)

    /**
     * clear() disposes the current subscriptions but leaves the bag usable for later ones.
     */
    private val disposables = CompositeDisposable()

    // Separate from the bag so that an article search can be cancelled on its own
    private var currentDisposable: Disposable = Disposables.disposed()

    /**
     * Null or blank means there is no further page, as hasNextPage reads it.
     */
    private var nextPageUrl: String? = null

    /**
     * Captures its query or page URL in a closure, so replaying it repeats that exact request.
     */
    private var retryAction: (() -> Unit)? = null

    /**
     * getOrThrow unwraps each Either, so a Left becomes an error that ends the stream and is only
     * logged through captureException.
     */
    fun loadFollowingHashtags() {
        hashtagsRepository.getFollowedHashtags()
                .flatMap { Observable.fromCallable { it.getOrThrow() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { captureException(SearchViewModel::class, it, "SearchFragmentVM#getFollowingHashtags") },
                        onNext = { hashtagResultsLiveData.value = it }
                )
                .addTo(disposables)
    }

    /**
     * Updates the query and cancels bag work before starting the three searches together.
     */
    fun searchAll(query: String) {
        queryLiveData.value = query
        disposables.clear()

        // zip pairs emissions by index, so a result list is built only once all three sources have
        // emitted. The archive Single is wrapped into an Either so its failure becomes a Left
        // instead of failing the whole zip. searchArchive also sets nextPageUrl, so paging can
        // continue from these articles.
        Observable.zip(
                conversationsRepository.searchPeopleByName(query),
                hashtagsRepository.searchHashtags(query),
                searchArchive(query).toObservable().map<Either<BasicError, List<ArchiveItem>>> { Either.Right(it) }.onErrorReturn { Either.Left(BasicError(it)) }) { members, hashtags, articles ->
            val friendsResult = members.asRight().orEmpty()
            val hashtagsResult = hashtags.asRight().orEmpty()
            val articlesResult = articles.asRight().orEmpty()
            val results = mutableListOf<ListElement>()

            // Members and articles show at most three items, with a link to the rest
            if (friendsResult.isNotEmpty()) {
                // The flag is true only above three, e.g. 5 members give true and three rows,
                // while 3 members give false and three rows.
                results += ListElement.ActionElement(membersTitle, friendsResult.size > 3)
                results += friendsResult.take(3).map { ListElement.FriendElement(it) }
            } else if (friendsResult.isEmpty()) {
                results += ListElement.HeaderElement(membersTitle, membersNoResults)
            }

            if (hashtagsResult.isNotEmpty()) {
                results += ListElement.HeaderElement(hashtagsTitle)
                // Hashtags are not capped: every match gets a row.
                results += hashtagsResult.map { ListElement.HashtagElement(it) }
            } else {
                results += ListElement.HeaderElement(hashtagsTitle, hashtagsNoResults)
            }


            if (articlesResult.isNotEmpty()) {
                // Same rule as members: 3 articles give false since 3 > 3 fails, and 4 give true.
                results += ListElement.SeeAllElement(articlesTitle, articlesResult.size > 3)
                results += articlesResult.take(3).map { ListElement.ArchiveElement(it) }
            } else {
                results += ListElement.HeaderElement(articlesTitle, articlesNoResults)
            }

            results
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
                onError = { captureException(SearchViewModel::class, it, "SearchFragmentVM#membersQuery") },
                onNext = { resultsLiveData.value = it }
        )
        .addTo(disposables)
    }

    /**
     * Lists every matching member with no cap. A Left makes asRight() null and the !! throw inside
     * map, and onErrorReturn turns that, like any upstream error, into an empty list rather than
     * the no-results header.
     */
    fun searchMembers(query: String) {
        queryLiveData.value = query
        disposables.clear()

        conversationsRepository.searchPeopleByName(query)
                .map {
                    val result = it.asRight()!!
                    val results = mutableListOf<ListElement>()

                    if (result.isNotEmpty()) {
                        results += ListElement.HeaderElement(membersTitle)
                        results += result.map { ListElement.FriendElement(it) }
                    } else if (result.isEmpty()) {
                        results += ListElement.HeaderElement(membersTitle, membersNoResults)
                    }
                    results
                }
                .onErrorReturn {
                    Timber.e(it, "membersQuery")
                    mutableListOf<ListElement>()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { captureException(SearchViewModel::class, it, "SearchFragmentVM#membersQuery") },
                        onNext = { resultsLiveData.value = it }
                )
                .addTo(disposables)
    }

    /**
     * Disposes the previous article search first so its late response cannot overwrite this one.
     * It uses currentDisposable instead of the bag, so clearing the bag does not cancel it and it
     * does not cancel bag work; onCleared disposes it.
     */
    fun searchArticles(query: String) {
        queryLiveData.value = query
        currentDisposable.dispose()

        // doOnSuccess records the next page URL before the page is reduced to its items.
        currentDisposable = archiveSearchRepository.archiveSearchGetValue(query)
                .doOnSuccess { nextPageUrl = it.nextPageUrl }
                .map { it.items }
                .map { articleItems ->
                    val results = mutableListOf<ListElement>()

                    if (articleItems.isNotEmpty()) {
                        results += ListElement.HeaderElement(articlesTitle)
                        results += articleItems.map { ListElement.ArchiveElement(it) }
                    } else if (articleItems.isEmpty()) {
                        results += ListElement.HeaderElement(articlesTitle, articlesNoResults)
                    }
                    results
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // The retry action is set on success and on failure, so a retry
                            // repeats the latest query.
                            retryAction = { searchArticles(query) }
                            resultsLiveData.value = it
                        },
                        {
                            // A failure empties the list but still leaves a retry for this query.
                            Timber.e(it, "Failed to search archives")
                            retryAction = { searchArticles(query) }
                            resultsLiveData.value = emptyList()
                        }
                )
    }

    /**
     * Appends the next archive page to the current rows, after clearing the bag so an earlier
     * append cannot land after this one.
     */
    fun loadNextArticlesPage() {
        disposables.clear()
        // Snapshot taken before the request, because a successful page overwrites nextPageUrl and
        // the retry must ask for this same page again.
        val d = nextPageUrl

        appendArticles(nextArchivePage()
                .doOnError {
                    // The retry re-requests the captured page URL rather than calling
                    // nextArchivePage, which reads whatever nextPageUrl holds at that time.
                    retryAction = {
                        disposables.clear()
                        appendArticles(archiveSearchRepository.archiveSearchNextPage(d)
                                .doOnSuccess { nextPageUrl = it.nextPageUrl }
                                .map { it.items })
                    }
                })
    }

    /**
     * Maps items to ArchiveElement rows with no header and adds them after the current rows, e.g.
     * 4 rows plus a 10-item page gives 14. A failure replaces the whole list with an empty one.
     */
    private fun appendArticles(action: Single<List<ArchiveItem>>) {
        action
                .map { articles ->
                    articles.map { ListElement.ArchiveElement(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.e(it, "Failed to get next list of archive items")
                            resultsLiveData.value = emptyList()
                        },
                        onSuccess = { elements ->
                            val currentList = resultsLiveData.value ?: listOf()
                            resultsLiveData.value = currentList + elements
                        }
                )
                .addTo(disposables)
    }

    /**
     * Builds the screen shown before a query: available groups and popular hashtags. retryAction
     * is set only on success.
     */
    fun loadSuggestions() {
        // Searching with an empty query supplies popular hashtags; take(1).singleOrError keeps
        // only the first emission and errors if none arrives, and getOrThrow turns a Left into an
        // error.
        val popularHashtags = hashtagsRepository.searchHashtags("").take(1).singleOrError().flatMap { Single.fromCallable { it.getOrThrow() } }
        Singles.zip(
                groupsRepository.loadAvailableGroups(),
                popularHashtags
        ) { groups, hashtags ->
            val results = mutableListOf<ListElement>()

            // With no groups the groups section is left out entirely, whereas hashtags always get
            // a header.
            if (groups.isNotEmpty()) {
                results += ListElement.HeaderElement(exploreOtherGroups)
                results += groups.map { ListElement.GroupElement(it) }
            }

            if (hashtags.isNotEmpty()) {
                results += ListElement.HeaderElement(popularHashtagsTitle)
                results += hashtags.map { ListElement.HashtagElement(it) }
            } else {
                results += ListElement.HeaderElement(popularHashtagsTitle, hashtagsNoResults)
            }
            results
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
                onError = { captureException(SearchViewModel::class, it, "SearchFragmentVM#loadGroups") },
                onSuccess = {
                    retryAction = { loadSuggestions() }
                    resultsLiveData.value = it
                }
        )

        .addTo(disposables)
    }

    /**
     * Shared by searchAll; the side effect on success keeps paging in step with the articles just
     * shown.
     */
    private fun searchArchive(query: String): Single<List<ArchiveItem>> {
        return archiveSearchRepository.archiveSearchGetValue(query)
                .doOnSuccess { nextPageUrl = it.nextPageUrl }
                .map { it.items }
    }

    /**
     * nextPageUrl is read when this method is called, not when the Single is subscribed.
     */
    private fun nextArchivePage(): Single<List<ArchiveItem>> {
        return archiveSearchRepository.archiveSearchNextPage(this.nextPageUrl)
                .doOnSuccess { nextPageUrl = it.nextPageUrl }
                .map { it.items }
    }

    /**
     * The emitted value becomes the selected hashtag, and a failure is wrapped in a BasicError.
     */
    fun unfollowHashtag(text: String) {
        hashtagsRepository.unfollowHashTag(text)
                .flatMap { Observable.fromCallable { it.getOrThrow() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { errorLiveData.value = BasicError(it) },
                        onNext = { hashtag -> selectedHashtagLiveData.value = hashtag }
                )
                .addTo(disposables)
    }

    /**
     * Null, "" or whitespace all mean no further page.
     */
    fun hasNextPage(): Boolean {
        return !(nextPageUrl.isNullOrBlank())
    }

    /**
     * Only null or "" count as no query, so a query of spaces still counts as text.
     */
    fun hasQueryText(): Boolean {
        return !queryLiveData.value.isNullOrEmpty()
    }

    /**
     * Does nothing until some request has recorded a retry action.
     */
    fun retryLastSearchAction() {
        retryAction?.invoke()
    }

    /**
     * Drops the retry closure, which holds a reference to this ViewModel, then stops both the bag
     * and the article search.
     */
    override fun onCleared() {
        retryAction = null
        disposables.clear()
        currentDisposable.dispose()
    }
}
