/*
 * Runs archive file searches and next-page loads, turning each response into a Result of mapped
 * items plus the next page link. Each request first gets the paywall, then the owned products, and
 * only then subscribes to the search or page call, all on the io scheduler. The three calls run
 * one after another, not in parallel, and both paywall and owned products are passed to the mapper
 * for every file.
 */
package uk.co.valroro.feature.archive.data

import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import uk.co.valroro.feature.archive.domain.ArchiveItem

class ArchiveSearchRepository(
    retrofit: Retrofit,
    private val archiveItemMapper: ArchiveItemMapper,
    private val getPaywall: PurchaseSupplier
) {

    data class Result(
        val items: List<ArchiveItem> = emptyList(),
        val nextPageUrl: String? = null
    )

    private val archiveService: ArchiveServiceRetrofit = retrofit.create(ArchiveServiceRetrofit::class.java)
    private val purserApi: PurserApi = retrofit.create(PurserApi::class.java)

    // Maps each archive file using the current paywall and the user's owned products
    private fun fetch(action: Single<ArchiveFilesResponseDto>): Single<Result> = getPaywall.recoverSingle()
        .subscribeOn(Schedulers.io())
        .flatMap { paywall ->
            purserApi.ownedProducts()
                .subscribeOn(Schedulers.io())
                .flatMap { ownedProducts ->
                    action.subscribeOn(Schedulers.io())
                        .map {
                            // A missing files list gives an empty item list, and a missing meta
                            // leaves nextPageUrl null, which archiveSearchNextPage treats as the
                            // end of results.
                            Result(
                                nextPageUrl = it.meta?.next,
                                items = (it.files ?: emptyList())
                                    .map { item -> archiveItemMapper.map(item, paywall, ownedProducts) }
                            )
                        }
                }
        }

    fun archiveSearchGetValue(query: String): Single<Result> =
        fetch(archiveService.archiveSearch(query))

    fun archiveSearchNextPage(nextPageUrl: String?): Single<Result> = when {
        // A null or blank link, for example "  ", returns an empty Result at once without any
        // network call.
        nextPageUrl.isNullOrBlank() -> Single.just(Result())
        else -> fetch(archiveService.getNextPage(nextPageUrl))
    }

}
