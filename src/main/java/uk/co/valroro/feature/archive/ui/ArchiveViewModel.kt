/*
 * ViewModel for an archive browsing screen. On construction it picks the folder to show from
 * saved-state arguments, then fetches folder contents and pages through the repository and turns
 * item clicks into navigation events. Listings are posted by the repository streams that attach()
 * subscribes to; each emission is merged with local download state and, at the root, an offline
 * downloads entry. Calls such as loadContent and loadNextPage only keep the disposables the
 * repository returns and post nothing themselves, so listings appear only after attach() has run.
 * Subscriptions go into one CompositeDisposable, apart from the initial folder load held in
 * loadDisposable; onCleared disposes both and clears the downloader.
 */
package uk.co.valroro.feature.archive.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.core.data.MutableEventLiveData
import logging.CrashLogger
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.video.MediaItem
import uk.co.valroro.feature.archive.data.ArchiveItemDownloader
import uk.co.valroro.feature.archive.data.ArchiveRepository
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import ui.AnalyticsEvents

class ArchiveViewModel(
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val archiveRepository: ArchiveRepository,
    private val archiveItemDownloader: ArchiveItemDownloader,
    private val postTracker: AnalyticsEvents
) : ViewModel() {
    companion object

    /**
     * Null until loadFolder, loadFolderByTag or showDownloadFolder posts a folder; these use
     * postValue, so getCurrentFolder can still read the old value just after a post.
     */
    private val currentFolder = MutableLiveData<ArchiveItem?>()
    private val folders = MutableLiveData<EndlessList<ArchiveItem>>()
    private val errors = MutableLiveData<Throwable?>()
    /**
     * A Void value carries no data: it is posted with null each time listError emits, so observers
     * treat each change as a bare error pulse.
     */
    private val errorSignal = MutableLiveData<Void>()
    private val itemStatus = MutableLiveData<ArchiveItem>()
    /**
     * Kept private and mutable; observers get it only through the read-only navigation property.
     */
    private val navigationSubject = MutableEventLiveData<ArchiveNavigation>()
    val navigation: LiveData<ArchiveNavigation> = navigationSubject

    private val disposables = CompositeDisposable()
    /**
     * Starts as an already disposed Disposable, so onCleared has something to dispose even when
     * loadInitialFolder started no load. It is kept out of disposables, so clearDisposables does
     * not cancel the initial folder load.
     */
    private var loadDisposable: Disposable = Disposables.disposed()

    init {
        // Runs during construction, so the saved-state arguments read by loadInitialFolder must
        // already be in the SavedStateHandle.
        loadInitialFolder()
    }

    fun loadDownloadedFolder() {
        // Reads the downloads on the computation scheduler and replaces the folders listing with a
        // Ready list. The download-folder entry and download-state sync used by attach() are not
        // applied here.
        disposables.add(Single.fromCallable { fetchDownloadedItems() }
            .subscribeOn(Schedulers.computation())
            .subscribeBy(
                onError = { Timber.e(it, "getDownloadedItems()") },
                onSuccess = { folders.postValue(EndlessList.Ready(it)) }
            ))
    }

    fun getCurrentFolder(): ArchiveItem? = currentFolder.value

    fun getArchiveTag(): String? = savedStateHandle["ARG_ARCHIVE_TAG"]

    fun getFolderId(): Long = savedStateHandle["ARG_ARCHIVE_FOLDER_ID"] ?: -1L

    fun isOfflineFolder(): Boolean = savedStateHandle["IS_OFFLINE_FOLDER"] ?: false

    fun isRootFolder(): Boolean = savedStateHandle["IS_ROOT_FOLDER"] ?: false

    /**
     * clear() disposes the current subscriptions but leaves the composite usable for later
     * additions; loadDisposable is untouched.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * Example: root folder, one download, tag "news" gives true; the same with tag "articles"
     * gives false. Each call loads the downloaded items synchronously through hasDownloadedItems.
     */
    fun shouldShowDownloadFolder(): Boolean = isRootFolder() && hasDownloadedItems() && getArchiveTag() != "articles"

    fun isToolbarHiddenOnScroll(): Boolean = savedStateHandle["HIDE_TOOLBAR_ON_SCROLL"] ?: false

    fun getCurrentFolderData(): MutableLiveData<ArchiveItem?> = currentFolder

    fun getErrorSignal(): MutableLiveData<Void> = errorSignal

    fun getItemStatus(): MutableLiveData<ArchiveItem> = itemStatus

    fun getFolders(): MutableLiveData<EndlessList<ArchiveItem>> = folders

    fun getErrors(): MutableLiveData<Throwable?> = errors

    fun getOrigin(): String? = savedStateHandle["ORIGIN"]

    fun attach() {
        // Each emission first gets its items' download flags copied from the downloader, then may
        // get the downloads entry appended. This runs on whatever thread listData emits on, which
        // is why postValue is used below.
        val listDataObservable = archiveRepository.listData()
            .map { addDownloadFolder(syncDownloadState(it)) }

        disposables.add(listDataObservable
            .subscribeBy(
                onError = { Timber.e(it, "attach()#listData()") },
                onNext = { folders.postValue(it) }
            ))

        // The emitted value is ignored; only the fact of an error is passed on through
        // errorSignal.
        disposables.add(archiveRepository.listError()
            .subscribeBy(
                onError = { Timber.e(it, "attach()#listError()") },
                onNext = { errorSignal.postValue(null) }
            ))

        // Forwards per-item download progress so the UI can update single rows without a full
        // listing.
        disposables.add(archiveItemDownloader.itemStatusObservable.subscribeBy(
            onError = { Timber.e(it, "attach()#itemStatusObservable") },
            onNext = { itemStatus.postValue(it) }
        ))
    }

    // Appends the offline downloads folder to a loaded listing when it should be shown.
    private fun addDownloadFolder(endlessList: EndlessList<ArchiveItem>) =
        if (endlessList is EndlessList.Ready && shouldShowDownloadFolder()) {
            // Copies the list, so the emitted list is not changed; the downloads entry always goes
            // last.
            val list = endlessList.list.toMutableList().apply {
                add(ArchiveItem.getDownloadArchiveItem(application))
            }
            EndlessList.Ready(list)
        } else {
            endlessList
        }

    fun loadInitialFolder() {
        val archiveTag = getArchiveTag()
        // The order sets priority: a folder id wins over a tag, so folderId=12 with tag "x" loads
        // folder 12. An id of 0 counts as set; only the default -1 means none. A tag is used only
        // when not offline and not blank.
        loadDisposable = when {
            getFolderId() > -1L -> loadFolder(getFolderId().toString())
            !isOfflineFolder() && archiveTag != null && !archiveTag.isBlank() -> loadFolderByTag(archiveTag)
            isOfflineFolder() -> showDownloadFolder()
            else -> {
                // With no usable input nothing is loaded and currentFolder stays null; the inputs
                // and origin are logged as an exception for diagnosis.
                val exception = IllegalStateException(
                    """
                Starting folders with invalid inputs: folderId=${getFolderId()}, archiveTag=$archiveTag isOfflineFolder=${isOfflineFolder()}
                Has been called from the ${getOrigin()}.
                """.trimIndent()
                )
                CrashLogger.logException(exception)

                Disposables.disposed()
            }
        }
    }

    /**
     * Posts the local downloads entry instead of fetching one, and returns a disposed Disposable
     * only to fit the type of loadDisposable.
     */
    fun showDownloadFolder(): Disposable {
        currentFolder.postValue(ArchiveItem.getDownloadArchiveItem(application))
        return Disposables.disposed()
    }

    fun loadNextPage() {
        val currentFolder = getCurrentFolder()
        // Before a folder is known it pages by the argument id, which becomes the string "-1" when
        // no id was passed.
        val disposable =
            if (currentFolder == null) archiveRepository.getNextPage(getFolderId().toString()) else archiveRepository.getNextPage(
                currentFolder.id
            )

        disposables.add(disposable)
    }

    fun onItemClick(
        folder: ArchiveItem,
        archiveItem: ArchiveItem,
        archiveItems: List<ArchiveItem>,
        archiveSectionTag: String?
    ) {
        // The downloads entry is checked before the folder-type test, then any other item is
        // treated as a file.
        when {
            archiveItem.isDownloadArchiveFolder() -> navigationSubject.postValue(ArchiveNavigation.OpenDownloads)
            archiveItem.fileType == ArchiveItemType.FOLDER -> openSubfolder(archiveItem, archiveSectionTag)
            else -> openFile(folder, archiveItem, archiveItems)
        }
    }

    // region "Loading archive"

    fun loadContent() {
        val folder = getCurrentFolder()
        // Downloads come from local storage; folders with nested folders fetch their subfolders,
        // others their files; with no folder yet, files are fetched by the argument id.
        when {
            folder == null -> loadFiles(getFolderId().toString())
            folder.isDownloadArchiveFolder() -> loadDownloadedFolder()
            folder.hasNestedFolders -> disposables.add(archiveRepository.getArchiveFolders(folder.id))
            else -> loadFiles(folder.id)
        }
    }

    private fun loadFolder(folderId: String): Disposable {
        // Subscribed on io; success records a folder view and posts the folder, failure posts to
        // errors. The caller keeps the returned disposable in loadDisposable.
        return archiveRepository.getArchiveFolder(folderId)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    errors.postValue(it)
                    Timber.e(it, "getArchiveFolder(folderId=$folderId)")
                },
                onSuccess = {
                    postTracker.trackFolderView(it.id)
                    currentFolder.postValue(it)
                }
            )
    }

    private fun loadFolderByTag(archiveTag: String): Disposable {
        return archiveRepository.getTaggedArchiveFolder(archiveTag)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    errors.postValue(it)
                    Timber.e(it, "getTaggedArchiveFolder(archiveTag=$archiveTag)")
                },
                onSuccess = {
                    postTracker.trackFolderView(it.id)
                    currentFolder.postValue(it)
                }
            )
    }

    private fun loadFiles(folderId: String) {
        disposables.add(archiveRepository.getArchiveFiles(folderId, null))
    }

    // endregion "Loading archive"

    // region "Open item"

    private fun openSubfolder(archiveItem: ArchiveItem, archiveSectionTag: String?) {
        // Folders without meta are ignored. Without a link the id is parsed with toLong, which
        // throws on a non-numeric id. With a link the folder is fetched again and its link opened;
        // on failure the clicked item's own link is used.
        val meta = archiveItem.meta ?: return
        when (meta.androidLinkUrl) {
            null -> navigationSubject.postValue(ArchiveNavigation.OpenFolder(archiveSectionTag, archiveItem.id.toLong()))
            else -> disposables.add(
                archiveRepository.getArchiveFolder(archiveItem.id)
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                        onError = {
                            openItemLink(archiveItem)
                            Timber.e(it, "showFolder()")
                        },
                        onSuccess = { openItemLink(it) }
                    ))
        }
    }

    private fun openFile(folder: ArchiveItem, archiveItem: ArchiveItem, archiveItems: List<ArchiveItem>) {
        when (archiveItem.fileType) {
            ArchiveItemType.DOCUMENT -> navigationSubject.postValue(ArchiveNavigation.OpenDocument(archiveItem))
            // The album is built from the enclosing folder with only the clicked track, starting
            // at index 0.
            ArchiveItemType.AUDIO -> navigationSubject.postValue(
                ArchiveNavigation.OpenMusicPlayer(
                    MusicAlbumTrack(
                        folder.toMusicAlbum(),
                        listOf(archiveItem.toMusicAlbum()),
                        0
                    )
                )
            )
            ArchiveItemType.VIDEO, ArchiveItemType.IMAGE -> {
                val archiveNavigation = buildMediaList(archiveItems, archiveItem)
                if (archiveNavigation != null) {
                    navigationSubject.postValue(archiveNavigation)
                }
            }
            ArchiveItemType.ARTICLE -> {
                // Articles without a file produce no navigation.
                val file = archiveItem.file ?: return
                navigationSubject.postValue(
                    ArchiveNavigation.OpenArticle(file.id, true, archiveItem.name, file.displayUrl)
                )
            }
            else -> Unit
        }
    }

    private fun buildMediaList(
        archiveItems: List<ArchiveItem>,
        archiveItem: ArchiveItem
    ): ArchiveNavigation.OpenMedia? {
        // The index is only a membership check: a clicked item not in the list gives null and no
        // navigation.
        val index = archiveItems.indexOf(archiveItem)
        if (index < 0) return null

        // Only free items that MediaItem can convert are kept. Example: [A free, B premium, C
        // free], clicking C gives [A, C] at position 1. Clicking B gives position 0, because B's
        // file id is not in the list.
        val videoItems: List<MediaItem> = archiveItems
            .filter { it.premiumStatus.isFree() }
            .mapNotNull { MediaItem.fromArchiveItem(it) }

        val videoIndex = videoItems.indexOfFirst { it.id == (archiveItem.file?.id ?: 0L) }
        return ArchiveNavigation.OpenMedia(
            videoItems,
            if (videoIndex != -1) videoIndex else 0
        )
    }

    private fun openItemLink(item: ArchiveItem) {
        val meta = item.meta ?: return
        val linkUrl = meta.androidLinkUrl ?: return

        // Order sets precedence: "/x" becomes a non-shareable deep link, "spotify:..." goes to
        // Spotify, then linksAppearNative picks a web view using linksShareable, and anything else
        // goes to the browser.
        val isSpotify = linkUrl.startsWith("spotify:")
        val navigation = when {
            linkUrl.startsWith("/") ->
                ArchiveNavigation.OpenDeepLink(
                    linkUrl,
                    false
                )
            isSpotify ->
                ArchiveNavigation.OpenSpotify(
                    linkUrl
                )
            meta.linksAppearNative ->
                ArchiveNavigation.OpenWebView(
                    linkUrl,
                    meta.linksShareable
                )
            else ->
                ArchiveNavigation.OpenBrowser(
                    linkUrl
                )
        }

        navigationSubject.postValue(navigation)
    }

    // endregion "Open item"

    // region "Offline archive"

    fun downloadItem(archiveItem: ArchiveItem) {
        archiveItemDownloader.downloadArchiveItem(archiveItem)
    }

    fun deleteItem(archiveItem: ArchiveItem) {
        archiveItemDownloader.removeItem(archiveItem)
    }

    /**
     * An IllegalArgumentException from the downloader counts as no downloads.
     */
    fun hasDownloadedItems(): Boolean {
        return try {
            archiveItemDownloader.loadDownloadedItems(true).isNotEmpty()
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private fun fetchDownloadedItems(): List<ArchiveItem> = archiveItemDownloader.loadDownloadedItems(true)

    private fun syncDownloadState(endlessList: EndlessList<ArchiveItem>): EndlessList<ArchiveItem> {
        // Items are matched by id and their flags are changed in place, so the same list object is
        // returned. associateBy stores non-null values, so after containsKey the !! always finds
        // an item.
        val downloadedItems: Map<String, ArchiveItem> = archiveItemDownloader.loadDownloadedItems(false)
            .associateBy { it.id }

        endlessList.list.forEach { item ->
            if (downloadedItems.containsKey(item.id)) {
                val downloadedItem = downloadedItems[item.id]
                item.isDownloaded = downloadedItem!!.isDownloaded
                item.isBeingDownloaded = downloadedItem.isBeingDownloaded
            }
        }
        return endlessList
    }

    // endregion "Offline archive"

    override fun onCleared() {
        // Subscriptions are dropped first, then the downloader is cleared, then the initial folder
        // load is cancelled.
        disposables.clear()
        archiveItemDownloader.clear()
        loadDisposable.dispose()
    }

    /**
     * Every screen change the view model asks for; the view observes these through navigation and
     * acts on each one.
     */
    sealed class ArchiveNavigation {
        data class OpenMedia(val archiveItems: List<MediaItem>, val position: Int) : ArchiveNavigation()
        data class OpenMusicPlayer(val albumTrack: MusicAlbumTrack) : ArchiveNavigation()
        data class OpenDeepLink(val url: String, val sharable: Boolean) : ArchiveNavigation()
        data class OpenWebView(val url: String, val allowSharing: Boolean) : ArchiveNavigation()
        data class OpenDocument(val archiveItem: ArchiveItem) : ArchiveNavigation()
        data class OpenFolder(val archiveSectionTag: String?, val folderId: Long) : ArchiveNavigation()
        data class OpenArticle(val id: Long, val showCommentsBar: Boolean, val shareTitle: String, val fullUrl: String?) :
            ArchiveNavigation()

        data class OpenBrowser(val url: String) : ArchiveNavigation()
        data class OpenSpotify(val url: String) : ArchiveNavigation()
        object OpenDownloads : ArchiveNavigation()
    }
}
