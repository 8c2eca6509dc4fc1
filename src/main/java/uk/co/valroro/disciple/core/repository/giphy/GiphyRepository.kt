/*
 * Contract for a paged gif feed: trending and search calls and their next-page variants each
 * return a Disposable, and result() exposes a stream of EndlessList<GifResult>.
 */
package uk.co.valroro.disciple.core.repository.giphy

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

interface GiphyRepository {

    fun result(): Observable<EndlessList<GifResult>>

    fun trending(query: String): Disposable

    fun trendingNextPage(query: String): Disposable

    fun search(query: String, language: String): Disposable

    fun searchNextPage(query: String): Disposable
}
