/*
 * Asks the repository for first or next pages but gets results only from the repository's result
 * stream, which init subscribes to once. firstPage cancels any request in flight and resets the
 * paging state before a new list starts. runNextPage records how many GIFs were shown, so the next
 * emission can tell whether paging has reached its end.
 */
package app.giphy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.repository.giphy.GiphyRepository
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

/**
 * The GIF picker's list: trending GIFs until a search is made, then the search's results, each
 * paged on as the list is scrolled to its end. Pages arrive through the repository's result stream.
 */
class GiphyViewModel(private val repository: GiphyRepository) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val liveResults = MutableLiveData<List<GifResult>>(emptyList())
    val results: LiveData<List<GifResult>> = liveResults

    /** The Giphy API key the requests carry: the [API_KEY_PROPERTY] setting. */
    private val apiKey = System.getProperty(API_KEY_PROPERTY).orEmpty()

    /** The search on show; null while trending GIFs are shown. */
    private var query: String? = null
    /**
     * The last first-page or next-page subscription; a new first page disposes it.
     */
    private var request: Disposable? = null
    /** How many GIFs were shown when the page in flight was asked for; null for a first page. */
    private var pagedFrom: Int? = null
    /** Set when a further page brought nothing new, so scrolling at the end asks no more. */
    private var exhausted = false

    init {
        // Every emission replaces the shown list. With 50 GIFs shown when a further page was asked
        // for, an emitted list of 50 sets exhausted and a list of 75 clears it.
        disposables.add(repository.result().subscribe { list ->
            exhausted = pagedFrom?.let { list.list.size <= it } ?: false
            liveResults.value = list.list
        })
    }

    fun loadTrending() {
        query = null
        firstPage { repository.trending(apiKey) }
    }

    /** An empty search goes back to trending GIFs. */
    fun search(text: String) {
        // Blank text, spaces only included, clears the query and reloads trending GIFs.
        if (text.isBlank()) return loadTrending()
        query = text.trim()
        // The trimmed text is both stored and sent, so the stored query matches what was asked
        // for.
        firstPage { repository.search(text.trim(), apiKey) }
    }

    /** Asks for the next page of what is shown, unless a page is on its way or the last one was the end. */
    fun runNextPage() {
        // A null request passes, because nothing has been asked for yet.
        if (exhausted || request?.isDisposed == false) return
        pagedFrom = liveResults.value?.size ?: 0
        // The next-page calls take only the key; query just decides which of the two is called.
        request = if (query == null) repository.trendingNextPage(apiKey) else repository.searchNextPage(apiKey)
        request?.let { disposables.add(it) }
    }

    private fun firstPage(load: () -> Disposable) {
        // Cancels the earlier request, whether it was a first page or a next page.
        request?.dispose()
        pagedFrom = null
        // A new list may page again even if the old one was exhausted.
        exhausted = false
        request = load().also { disposables.add(it) }
    }

    override fun onCleared() {
        // Also ends the result-stream subscription made in init.
        disposables.clear()
    }

    companion object {
        /** The setting that holds the Giphy API key. */
        const val API_KEY_PROPERTY = "cvgnation.giphyKey"
    }
}
