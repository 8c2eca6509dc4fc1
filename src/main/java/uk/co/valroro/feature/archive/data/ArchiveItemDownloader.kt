/*
 * Downloads archive items on background schedulers and keeps a per-account JSON list of their
 * download states in SharedPreferences. downloadArchiveItem chooses the audio, PDF or image-only
 * pipeline from connectivity, the item's flags, its file URL and its type. A file pipeline marks
 * the item as in progress, streams the file through the Retrofit Api and prefetches the item's
 * images through Glide. It then writes the file with writeResponseBodyToDisk into a folder checked
 * by fileInsideFolder and stores the final flags. Every flag change is saved by
 * downloadItemToShared, and the item is pushed to itemStatusObservable whether the pipeline
 * succeeds or fails. All subscriptions share one CompositeDisposable, which clear() disposes.
 */
package uk.co.valroro.feature.archive.data

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import okhttp3.ResponseBody
import timber.log.Timber
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import app.network.redirect.ConnectivityChecker
import app.network.redirect.RedirectResolver
import com.google.gson.reflect.TypeToken
import com.google.gson.GsonBuilder
import retrofit2.Retrofit

/**
 * The ArchiveItem passed in is mutated in place, so callers holding the same instance see
 * isBeingDownloaded and isDownloaded change as the pipelines run.
 */
class ArchiveItemDownloader(
        private val application: Application,
        private val accountRepository: AccountRepository,
        private val redirectHeadRequest: RedirectResolver,
        private val gsonBuilder: GsonBuilder,
        retrofit: Retrofit
) {

    private companion object {
        /**
         * The whole list of items is stored under this one key as a single JSON array, and every
         * read and write uses it.
         */
        @Deprecated("")
        const val KEY_DOWNLOADED = "DOWNLOAD"
    }

    /**
     * Holds every pipeline and storage subscription; once clear() disposes it, RxJava disposes
     * anything added later straight away.
     */
    private val compositeDisposable = CompositeDisposable()
    private val gson = gsonBuilder.create()
    /**
     * Emits the item when a pipeline finishes, whether it succeeded or failed, and also directly
     * when downloadArchiveItem starts no work.
     */
    private val _itemStatusObservable: PublishSubject<ArchiveItem> = PublishSubject.create()
    private val archiveService: Api

    val itemStatusObservable: Observable<ArchiveItem>

    init {
        archiveService = retrofit.create(Api::class.java)
        // hide() exposes only the Observable side, so outside code cannot push values into the
        // subject.
        itemStatusObservable = _itemStatusObservable.hide()
    }

    /**
     * Audio pipeline. Unlike the PDF pipeline, it downloads the stored file URL directly, with no
     * redirect resolution.
     */
    private fun downloadAudioFile(item: ArchiveItem) {
        compositeDisposable.add(
                Single.just(item)
                        // run on background thread
                        .subscribeOn(Schedulers.io())
                        // notify observers on another thread
                        .observeOn(Schedulers.io())
                        .map {
                            // The in-progress flags are saved before the network call, so the
                            // stored list shows an unfinished download. downloadItemToShared only
                            // schedules its write, so the write may finish later.
                            it.isBeingDownloaded = true
                            it.isDownloaded = false
                            downloadItemToShared(it)

                            it
                        }
                        // make a service call and get the response
                        .flatMap {
                            archiveService.downloadFile(it.getFileUrl())
                        }
                        .map { responseBody ->
                            downloadImages(item) // no need to get check result
                            // create file
                            val file = fileInsideFolder(application.getExternalFilesDir("TrackDownloads4"), item.getAudioDownloadFileName())
                            // check throws IllegalStateException when the copy fails.
                            // onErrorReturn then stores both flags as false.
                            check(writeResponseBodyToDisk(file, responseBody)) { "Audio file was not written completely" }
                            item.isBeingDownloaded = false
                            item.isDownloaded = true
                            downloadItemToShared(item)
                            item
                        }
                        .onErrorReturn {
                            // Any error upstream, whether from the network, the folder check, an
                            // image prefetch or the write, becomes a normal emission with both
                            // flags cleared. So observers get one item per pipeline in every case.
                            item.isBeingDownloaded = false
                            item.isDownloaded = false
                            downloadItemToShared(item)
                            item
                        }
                        .subscribe(
                                { _itemStatusObservable.onNext(it) },
                                { Timber.e(it, "downloadAudioFile()") }
                        )
        )
    }

    /**
     * Gathers the baseUrl of every version of every image into one flat list. Each prefetch blocks
     * on future.get(), so the images load one at a time on the caller's io thread. A failed load
     * throws from get() and so fails the calling pipeline.
     */
    private fun downloadImages(item: ArchiveItem): Boolean {
        val prefetchTargetsBaseUrls = item.getAllImages().map { it.versions.versions.values.map { it.baseUrl } }.flatten()

        // the result reflects the last prefetched image
        var result = true
        prefetchTargetsBaseUrls.forEach {
            val future = Glide.with(application)
                    .downloadOnly()
                    .load(it)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()

            result = future.get() == null
        }
        return result
    }

    /**
     * Image-only pipeline, used for items without a file URL or for types other than AUDIO and
     * DOCUMENT. The item counts as downloaded once the Glide prefetch returns without throwing.
     */
    private fun downloadImagesFile(item: ArchiveItem) {
        compositeDisposable.add(
                Observable.just(item)
                        // run on background thread
                        .subscribeOn(Schedulers.io())
                        // notify observers on another thread
                        .observeOn(Schedulers.io())
                        .map {
                            it.isBeingDownloaded = true
                            it.isDownloaded = false
                            downloadItemToShared(it)

                            downloadImages(it) // no need to get result

                            item.isBeingDownloaded = false
                            item.isDownloaded = true
                            downloadItemToShared(item)
                            item
                        }
                        .onErrorReturn {
                            item.isBeingDownloaded = false
                            item.isDownloaded = false
                            downloadItemToShared(item)
                            item
                        }
                        .subscribe(
                                { _itemStatusObservable.onNext(it) },
                                { Timber.e(it, "downloadImagesFile()") }
                        )
        )
    }

    /**
     * Inserts or updates the item by id. For example, if the stored list is [A, B], saving B' with
     * B's id gives [A, B'], and saving a new item C gives [A, B, C]. Items whose downloadable is
     * false are never stored. The method returns at once, and the write runs later on the
     * computation scheduler.
     */
    internal fun downloadItemToShared(item: ArchiveItem) {
        if (!item.downloadable) return

        compositeDisposable.add(
                Completable.fromAction { synchronized(this@ArchiveItemDownloader) {
                    val prefs = getSharedPreferences()

                    // Reads the whole stored list and writes it back under a shared lock, so two
                    // of these completables cannot overwrite each other's change.
                    val itemsList: List<ArchiveItem> = loadDownloadedItems(false)
                    val sharedItem = itemsList.firstOrNull { it.id == item.id }
                    val newList = sharedItem?.let {
                        itemsList.map { if (it.id == item.id) item else it }

                    } ?: itemsList.plus(item)

                    val json = gson.toJson(newList)

                    // commit() writes synchronously while the lock is held, so the next locked
                    // reader sees this list.
                    prefs.edit().putString(KEY_DOWNLOADED, json).commit()

                } }.subscribeOn(Schedulers.computation()).subscribe(
                        { },
                        { Timber.e(it, "downloadItemToShared()") }
                )
        )
    }

    /**
     * PDF pipeline. It first follows redirects on the file URL and records the final URL on
     * item.redirectedUrl. The map returns that String, because apply returns its receiver, and the
     * flatMap downloads from it.
     */
    private fun downloadPdfFile(item: ArchiveItem) {

        compositeDisposable.add(
                Single.just(item)
                        // run on background thread
                        .subscribeOn(Schedulers.io())
                        // notify observers on another thread
                        .observeOn(Schedulers.io())
                        .map {
                            it.isBeingDownloaded = true
                            it.isDownloaded = false
                            downloadItemToShared(it)

                            it
                        }
                        .map {
                            // A URL that URI.create rejects makes this step throw. The pipeline
                            // then ends in onErrorReturn with the item marked as not downloaded.
                            val uri = URI.create(item.getFileUrl())
                            redirectHeadRequest.resolveRedirect(uri).toString().apply {
                                it.redirectedUrl = this
                            }
                        }
                        // make a service call and get the response
                        .flatMap {
                            archiveService.downloadFile(it)
                        }
                        .map { responseBody ->

                            downloadImages(item) // no need to get check result
                            // create file
                            val file = fileInsideFolder(application.getExternalFilesDir("DocumentDownloads4"), item.name + ".pdf")
                            // The file name is built from item.name plus ".pdf", so
                            // fileInsideFolder runs first to reject names that leave the folder.
                            check(writeResponseBodyToDisk(file, responseBody)) { "Document file was not written completely" }
                            item.isBeingDownloaded = false
                            item.isDownloaded = true
                            downloadItemToShared(item)
                            item
                        }
                        .onErrorReturn {
                            item.isBeingDownloaded = false
                            item.isDownloaded = false
                            downloadItemToShared(item)
                            item
                        }
                        .subscribe(
                                { _itemStatusObservable.onNext(it) },
                                { Timber.e(it, "downloadPdfFile()") }
                        )
        )

    }

    /**
     * The preferences file name joins the package name, a fixed text and the account id, so each
     * account keeps its own list. With no session this throws IllegalArgumentException. Inside the
     * completables that error is only logged, but a direct call to loadDownloadedItems passes it
     * to the caller.
     */
    private fun getSharedPreferences(): SharedPreferences {
        val userSession = accountRepository.latestUserInstance()
        val accountId = userSession?.id
                ?: throw IllegalArgumentException("Trying to access the user session data, but there is no active session")

        return application.getSharedPreferences(application.packageName + "archive_shared" + accountId, Context.MODE_PRIVATE)
    }

    /**
     * Rejects names that escape the folder once canonicalized. For example, folder /x/Docs with
     * name "../a.pdf" resolves to /x/a.pdf, which lacks the prefix "/x/Docs/", so the method
     * throws. The added separator also rejects a sibling such as /x/DocsOld. A null folder is
     * checked against the canonical path of File("").
     */
    private fun fileInsideFolder(folder: File?, name: String): File {
        val file = File(folder, name)
        val basePath = (folder ?: File("")).canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalPath.startsWith(prefix)) {
            throw IllegalArgumentException("Download file name resolves outside of its folder")
        }
        return file
    }

    private fun writeResponseBodyToDisk(file: File, body: ResponseBody): Boolean {
        var inputStream: InputStream? = null;
        var outputStream: OutputStream? = null;

        try {
            // The body is copied in chunks of at most 4096 bytes, so the whole file is never held
            // in memory.
            val fileReader = ByteArray(4096)

            val fileSize = body.contentLength()
            var fileSizeDownloaded = 0

            inputStream = body.byteStream()
            // The FileOutputStream is wrapped for Sentry file instrumentation. Opening it creates
            // the file or truncates an existing one.
            outputStream = SentryFileOutputStream.Factory.create(FileOutputStream(file), file)

            var lastPercent = 0

            while (true) {
                val read = inputStream.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)
                fileSizeDownloaded += read
                val percent = ((fileSizeDownloaded.toFloat() / fileSize) * 100).toInt()
                lastPercent = if (percent > lastPercent) percent else lastPercent
            }

            outputStream.flush()

            // Returns true only when the stream reached its end and the output was flushed. Any
            // exception is logged and returns false instead of propagating.
            return true

        } catch (e: Exception) {
            Timber.e(e, "writeResponseBodyToDisk()")
            return false

        } finally {
            // Both streams are closed on success and on failure, and the body's byte stream is
            // released here.
            inputStream?.close()
            outputStream?.close()
        }
    }

    fun clear() {
        compositeDisposable.dispose()
    }

    /**
     * An item is emitted unchanged, with no download, when the device is offline, when the item is
     * already downloaded, or when it is being downloaded. Otherwise an AUDIO item with a file URL
     * takes the audio pipeline. A DOCUMENT item with a file URL takes the PDF pipeline. Anything
     * else, such as a DOCUMENT item without a URL, only prefetches images.
     */
    fun downloadArchiveItem(archiveItem: ArchiveItem) {

        if (!ConnectivityChecker.Companion.isConnected(application)) {
            _itemStatusObservable.onNext(archiveItem)

        } else if (!archiveItem.isDownloaded && !archiveItem.isBeingDownloaded) {
            when {
                archiveItem.getFileUrl() != null && archiveItem.fileType == ArchiveItemType.AUDIO -> downloadAudioFile(archiveItem)
                archiveItem.getFileUrl() != null && archiveItem.fileType == ArchiveItemType.DOCUMENT -> downloadPdfFile(archiveItem)
                else -> downloadImagesFile(archiveItem)
            }
        } else {
            _itemStatusObservable.onNext(archiveItem)
        }
    }

    /**
     * When justDownloaded is true, only items whose isDownloaded is set are returned. Every
     * returned item is a copy with premiumStatus set to Free, and the stored JSON itself is not
     * changed. A missing key falls back to "[]", which gives an empty list.
     */
    fun loadDownloadedItems(justDownloaded: Boolean): List<ArchiveItem> {

        val prefs = getSharedPreferences()
        val json: String? = prefs.getString(KEY_DOWNLOADED, "[]")

        // The anonymous TypeToken subclass keeps the List<ArchiveItem> element type for Gson at
        // runtime.
        val responseType = object : TypeToken<List<ArchiveItem>>() {}.type

        return try {
            (gson.fromJson<Any>(json, responseType) as List<ArchiveItem>)
                    .let { items ->
                        if (justDownloaded) items.filter { it.isDownloaded }
                        else items
                    }
                    .map { it.copy(premiumStatus = ArchiveItem.PremiumStatus.Free) }

        } catch (ex: Exception) {
            // An unreadable stored value also yields an empty list. The writers build on this
            // result, so their next commit replaces the stored value.
            emptyList()
        }
    }

    /**
     * Removes the first stored entry with a matching id, under the same lock as
     * downloadItemToShared. When no entry matches, nothing is written.
     */
    fun removeItem(archiveItem: ArchiveItem) {

        compositeDisposable.add(
                Completable.fromAction { synchronized(this@ArchiveItemDownloader) {
                    val downloaded = loadDownloadedItems(false).toMutableList()

                    downloaded.firstOrNull { it.id == archiveItem.id }
                            ?.let {

                                downloaded.remove(it)

                                val json = gson.toJson(downloaded)

                                val prefs = getSharedPreferences()
                                prefs.edit().putString(KEY_DOWNLOADED, json).commit()
                            }
                } }.subscribeOn(Schedulers.computation())
                        .subscribe(
                                { },
                                { Timber.e(it, "removeItem()") }
                        )
        )
    }

    /**
     * Network requests API
     */
    interface Api {

        @Streaming
        @GET
        fun downloadFile(@Url fileUrl: String?): Single<ResponseBody>
    }
}
