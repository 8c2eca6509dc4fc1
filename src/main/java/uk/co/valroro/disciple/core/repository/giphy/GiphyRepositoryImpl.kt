/*
 * Fetches GIF pages from the service and publishes them as one growing list that callers observe
 * through result(). search and trending fetch from offset 0 and replace the list. The NextPage
 * methods fetch from the current list size and append to it. Each call does its network work on
 * the io scheduler and delivers results on the Android main thread.
 */
package uk.co.valroro.disciple.core.repository.giphy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.disciple.core.service.giphy.GiphyService

class GiphyRepositoryImpl(val service: GiphyService) : GiphyRepository {
    /**
     * Holds the list shared by all four fetch methods: set replaces its contents, append extends
     * them.
     */
    private val endlessListManager: EndlessListManager<GifResult> = EndlessListManagerImpl()

    override fun result(): Observable<EndlessList<GifResult>> = endlessListManager.publishList

    /**
     * Written only by search and read by searchNextPage, so searchNextPage throws on the !! if
     * search has not run first.
     */
    private var currentQuery: String? = null

    override fun search(query: String, key: String): Disposable {
        currentQuery = query
        // Conversion and the list update run on the main thread; the returned Disposable lets the
        // caller cancel the request.
        return service.search(query, 0, key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map(GiphyConverter::convertResponse).subscribeBy(
                onError = { throwable ->
                    captureException(GiphyRepositoryImpl::class, throwable, "GiphyRepositoryImpl#search")
                },
                onSuccess = { result -> endlessListManager.set(result) }
            )
    }

    override fun searchNextPage(key: String): Disposable {
        // The next page starts where the loaded list ends: with 25 items held, the request uses
        // offset 25; with no list yet, offset 0.
        val offset = endlessListManager.list.value?.list?.size ?: 0
        return service.search(currentQuery!!, offset, key).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(GiphyConverter::convertResponse).subscribeBy(
                onError = { throwable ->
                    captureException(GiphyRepositoryImpl::class, throwable, "GiphyRepositoryImpl#searchNextPage")
                },
                onSuccess = { result -> endlessListManager.append(result) }
            )
    }

    override fun trending(key: String): Disposable {
        // onErrorReturn turns a failed request or conversion into an empty list, which is then
        // set, so onError below is not reached for those failures.
        return service.trending(0, key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map(GiphyConverter::convertResponse).onErrorReturn { _ -> emptyList() }
            .subscribeBy(
                onError = { throwable ->
                    captureException(GiphyRepositoryImpl::class, throwable, "GiphyRepositoryImpl#trending")
                },
                onSuccess = { result -> endlessListManager.set(result) }
            )
    }

    override fun trendingNextPage(key: String): Disposable {
        val offset = endlessListManager.list.value?.list?.size ?: 0
        return service.trending(offset, key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map(GiphyConverter::convertResponse).subscribeBy(
                onError = { throwable ->
                    captureException(GiphyRepositoryImpl::class, throwable, "GiphyRepositoryImpl#trendingNextPage")
                },
                onSuccess = { result -> endlessListManager.append(result) }
            )
    }


    private companion object {
        const val TAG = "GiphyRepositoryImpl"
    }

}
