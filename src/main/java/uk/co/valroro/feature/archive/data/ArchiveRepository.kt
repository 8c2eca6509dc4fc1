/*
 * Loads archive folders, files and single items from a Retrofit service and maps each entry with
 * the paywall and the user's owned products. List loads publish into one shared endless-list
 * manager, which also keeps the next-page cursor that getNextPage reads. Each list load asks for
 * the paywall first, then owned products, then the archive request. Results are saved to the local
 * database under a key, and a failed archive request falls back to the items stored under that
 * key.
 */
package uk.co.valroro.feature.archive.data

import android.app.Application
import app.billing.PurchaseSupplier
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import relay.ActionRelay
import retrofit2.Retrofit
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.feature.archive.domain.ArchiveItem

class ArchiveRepository constructor(
    application: Application,
    retrofit: Retrofit,
    private val archiveItemMapper: ArchiveItemMapper,
    private val getPaywall: PurchaseSupplier
) {
    private val archiveService = retrofit.create(ArchiveServiceRetrofit::class.java)
    private val purserApi = retrofit.create(PurserApi::class.java)
    /**
     * Shared by every list load: set replaces the list, append extends it, and nextPage holds the
     * cursor that getArchiveFiles writes and getNextPage reads.
     */
    private val itemsListManager: EndlessListManager<ArchiveItem> = EndlessListManagerImpl()
    /**
     * Gets errors that the database fallback does not cover, such as a failed paywall or
     * owned-products call, and pushes them to listError subscribers.
     */
    private val listError = ActionRelay.create<BasicError>()
    private val database: ArchiveDatabase = ArchiveDatabase(application)

    /**
     * The fallback only wraps the files request and the steps after it, so a failure in getPaywall
     * or ownedProducts goes to listError instead of to cached items.
     */
    fun getArchiveFiles(archiveFolderId: String, assetType: String?): Disposable {
        return getPaywall()
            .flatMap { paywall ->
                purserApi
                    .ownedProducts()
                    .subscribeOn(Schedulers.io())
                    .flatMap { ownedProducts ->
                        val archiveFilesResponse = archiveService.getArchiveFiles(archiveFolderId, assetType)
                            .subscribeOn(Schedulers.io())

                        // The cursor is stored before mapping and only on success, so on a failed
                        // request nextPage keeps its previous value.
                        archiveFilesResponse.doOnSuccess { result ->
                            itemsListManager.nextPage = result.meta?.next
                        }
                            .map { dto -> dto.files.orEmpty().map { archiveItemMapper.map(it, paywall, ownedProducts) } }
                            .doOnSuccess { list -> database.saveItems(list, archiveFolderId) }
                            // Fall back to the cached items when the request fails
                            .onErrorReturn { database.getItems(archiveFolderId) }
                    }
            }
            .subscribeBy(onSuccess = { list ->
                itemsListManager.set(list)
            }, onError = { t ->
                listError.accept(BasicError(t))
            })
    }

    /**
     * Fetches the folder, maps it, and caches it under archiveFolderId; it emits nothing when the
     * response has no folder.
     */
    fun getArchiveFolder(archiveFolderId: String): Maybe<ArchiveItem> {
        val archiveFiles = archiveService.getArchiveFolder(archiveFolderId)
        return getItem(archiveFiles, archiveFolderId)
    }

    /**
     * Same chain as getArchiveFiles, but nextPage is never written, so hasNextPage still reports
     * the last cursor set by a files load.
     */
    fun getArchiveFolders(archiveFolderId: String): Disposable {
        return getPaywall()
            .flatMap { paywall ->
                purserApi
                    .ownedProducts()
                    .subscribeOn(Schedulers.io())
                    .flatMap { ownedProducts ->
                        val archiveFilesResponse = archiveService.getArchiveFolders(archiveFolderId)
                            .subscribeOn(Schedulers.io())

                        archiveFilesResponse.map { dto -> dto.folders.orEmpty().map { archiveItemMapper.map(it, paywall, ownedProducts) } }
                            .doOnSuccess { list -> database.saveItems(list, archiveFolderId) }
                            .onErrorReturn { database.getItems(archiveFolderId) }
                    }
            }
            .subscribeBy(onSuccess = { list ->
                itemsListManager.set(list)
            }, onError = { t ->
                listError.accept(BasicError(t))
            })
    }

    /**
     * Uses the stored cursor both as the request target and as the database key. A null or blank
     * cursor returns an already disposed handle and sends no request.
     */
    fun getNextPage(archiveFolderId: String): Disposable {
        val nextPage = itemsListManager.nextPage
        if (nextPage.isNullOrBlank()) return Disposables.disposed()

        return getPaywall()
            .flatMap { paywall ->
                purserApi
                    .ownedProducts()
                    .subscribeOn(Schedulers.io())
                    .flatMap { ownedProducts ->
                        val archiveFilesResponse = archiveService.getNextPage(nextPage)
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe {
                                // Runs only when the page request is subscribed, which happens
                                // after the paywall and owned products have both resolved.
                                itemsListManager.loading()
                            }

                        // Pairs the items with meta so that onSuccess can pass meta.next to append
                        // as the following cursor.
                        archiveFilesResponse.map { response ->
                            response.files.orEmpty().map { archiveItemMapper.map(it, paywall, ownedProducts) } to response.meta
                        }
                            .doOnSuccess { list -> database.saveItems(list.first, nextPage) }
                            .onErrorReturn {
                                // On failure this appends the items cached for this page with a null
                                // meta, so append receives a null next link and paging stops.
                                database.getItems(nextPage) to null
                            }
                    }
            }
            .subscribeBy(onError = { t ->
                listError.accept(BasicError(t))
            }, onSuccess = { (result, meta) ->
                itemsListManager.append(result, meta?.next)
            })
    }

    /**
     * The tag is used both as the query and as the cache key for the saved item.
     */
    fun getTaggedArchiveFolder(tag: String): Maybe<ArchiveItem> {
        val archiveFiles = archiveService.getTaggedArchiveFolder(tag)
        return getItem(archiveFiles, tag)
    }

    /**
     * Only null counts as the end here, but getNextPage also stops on a blank cursor: with
     * nextPage "", this returns true while getNextPage does nothing.
     */
    fun hasNextPage(): Boolean = itemsListManager.nextPage != null

    fun listData(): Observable<EndlessList<ArchiveItem>> = itemsListManager.publishList

    fun listError(): Observable<BasicError> = listError

    /**
     * Resolves the paywall first, then the request, then owned products. Maybe.fromCallable
     * completes empty when folder is null, so nothing is saved. There is no error fallback, so
     * failures go to the caller's Maybe.
     */
    private fun getItem(request: Single<ArchiveFolderResponseDto>, query: String): Maybe<ArchiveItem> {
        return getPaywall()
            .flatMapMaybe { paywall ->
                request
                    .subscribeOn(Schedulers.io())
                    .toMaybe()
                    .flatMap { response ->
                        purserApi
                            .ownedProducts()
                            .subscribeOn(Schedulers.io())
                            .flatMapMaybe { ownedProducts ->
                                Maybe.fromCallable { response.folder?.let { folder -> archiveItemMapper.map(folder, paywall, ownedProducts) } }
                            }
                    }
                    .doOnSuccess { item -> database.saveItem(item, query) }
            }
    }
}
