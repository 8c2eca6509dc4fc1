/*
 * Loads sticker packs from the repository, turns each one into a StickerPackViewModel, and
 * publishes them through LiveData together with the selected page index. loadPacks raises the
 * loading flag, fetches on the io scheduler and handles the result on the main thread. Each
 * StickerPack becomes a StickerPackData with image URLs picked by target height, and replacePacks
 * then rebuilds the pack list and publishes it. selectPage changes only the index and republishes
 * the same list. The subscription goes into the caller's CompositeDisposable, so disposing it
 * stops a pending load.
 */
package app.stickers3

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.image.ImageLoader
import app.stickers2.StickerPackViewModel
import app.stickers2.StickerSelectListener
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.repository.stickers.StickersRepository
import uk.co.valroro.disciple.core.repository.stickers.model.Sticker
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData
import java.util.concurrent.Callable

class StickerPacksViewModel(
        private val context: Context,
        private val stickersRepository: StickersRepository,
        private val packFactory: StickerSelectListener?,
        private val bag: CompositeDisposable
) {

    /**
     * Any Int passed to selectPage is stored as given; it is not checked against the number of
     * packs.
     */
    private var selectedPage = 0
    /**
     * The same list instance goes into every StickerPageUiData, so a later replacePacks also
     * changes the list held by earlier published data.
     */
    private val packs: MutableList<StickerPackViewModel> = mutableListOf()
    private val pageLiveData: MutableLiveData<StickerPageUiData> = MutableLiveData()
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Starts as false rather than null, so observers see a definite value before any load.
        loadingLiveData.setValue(false)
    }

    fun getPageData(): LiveData<StickerPageUiData> {
        return pageLiveData
    }

    /**
     * Exposes the mutable type, so callers can also set the loading flag.
     */
    fun getLoading(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    private fun buildPageData(): StickerPageUiData {
        return StickerPageUiData(
                selectedPage,
                packs)
    }

    /**
     * Keeps the pack id as a string and resolves the thumbnail at a 300 target height, while the
     * stickers use 100.
     */
    private fun List<StickerPack>.toPackData(): List<StickerPackData> {
        val stickerPacks = mutableListOf<StickerPackData>()
        for (pack in this) {
            stickerPacks.add(StickerPackData(pack.id.toString(), pack.title, pack.description, pack.status, pack.thumbnail.toStickerData(), pack.stickers.toStickerDataList()))
        }
        return stickerPacks
    }

    private fun List<Sticker>.toStickerDataList(): List<StickerData> {
        val dataList = mutableListOf<StickerData>()
        for (sticker in this) {
            // The URL is null when the sticker has no image versions or when no version is chosen
            // for the 100 height.
            dataList.add(StickerData(sticker.id, sticker.imageVersions()?.let { ImageLoader.selectVersionForHeight(context, it, 100F) }?.baseUrl))
        }
        return dataList
    }

    private fun Sticker.toStickerData(): StickerData {
        return StickerData(id, imageVersions()?.let { ImageLoader.selectVersionForHeight(context, it, 300F) }?.baseUrl)
    }

    /**
     * Builds one StickerPackViewModel per pack, each with packFactory, and then publishes. An
     * empty list publishes page data with no packs.
     */
    private fun replacePacks(dataList: List<StickerPackData>) {
        packs.clear()
        val viewModels = dataList.map {
            val viewModel = StickerPackViewModel(packFactory)
            viewModel.loadStickerPack(it)
            viewModel
        }
        packs.addAll(viewModels)
        publishPageData()
    }

    /**
     * Only republishes; nothing is reloaded. For example, selectPage(2) publishes selectedPack 2
     * with the current packs.
     */
    fun selectPage(page: Int) {
        selectedPage = page
        publishPageData()
    }

    private fun publishPageData() {
        // setValue must run on the main thread, and loadPacks delivers its results there.
        pageLiveData.setValue(buildPageData())
    }

    fun loadPacks() {
        // A failed result makes getOrThrow throw inside fromCallable, so it arrives at onError, is
        // logged and leaves the packs unchanged. Every emission from the repository replaces all
        // packs. Both paths set loading back to false.
        loadingLiveData.setValue(true)
        // loads in the background, delivers on the main thread and unwraps the Either result
        stickersRepository.getStickerPacks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap<List<StickerPack>> { stickerPacks -> Observable.fromCallable(Callable { stickerPacks.getOrThrow() }) }
                .subscribeBy(onError = { e ->
                    Timber.e(e, "Failed to load stickers")
                    loadingLiveData.setValue(false)
                }, onNext = { stickerPacks ->
                    loadingLiveData.setValue(false)
                    replacePacks(stickerPacks.toPackData())
                }).addTo(bag)
    }

}
