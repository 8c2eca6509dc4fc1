/*
 * A FrameLayout holding a ViewPager with a tab strip of sticker packs, bound to a
 * StickerPacksViewModel through bind. It observes the page data and the loading flag. The first
 * page data fills the adapter and builds one image tab per pack, while later updates only move the
 * current item. Swiping calls selectPage, which republishes the data and scrolls the pager to that
 * same item. unsubscribe removes both observers and drops the view model.
 */
package app.stickers3

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.image.loadAsBitmap
import app.lifecycle.ViewModelBinder
import app.resources.ResourceIds
import com.google.android.material.tabs.TabLayout
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.view.FontAwareTabLayout
import view.setGone

class StickerPageView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<StickerPacksViewModel> {

    /**
     * Null before bind and after unsubscribe, and page-change callbacks do nothing while it is
     * null.
     */
    override var vm: StickerPacksViewModel? = null

    private val pagerAdapter = StickerPageAdapter()
    /**
     * Once set, later page data neither rebuilds the pages nor rebuilds the tabs.
     */
    private var packsLoaded = false
    /**
     * The observers are kept as fields so unsubscribe can remove these exact instances.
     */
    private val packObserver = Observer<StickerPageUiData?> { stickerPack -> setStickerPack(stickerPack) }
    private val progressObserver = Observer<Boolean?> { visible -> updateProgress(visible) }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_sticker_page_list, this, true)

        findViewById<ViewPager>(ResourceIds.sticker_page_list_pager)!!.setAdapter(pagerAdapter)
        // listens for page changes
        findViewById<ViewPager>(ResourceIds.sticker_page_list_pager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                vm?.selectPage(position)
                Timber.i("POSITION: $position")
            }
        })
        findViewById<FontAwareTabLayout>(ResourceIds.sticker_page_list_tabs)!!.setupWithViewPager(findViewById<ViewPager>(ResourceIds.sticker_page_list_pager))
    }

    override fun bind(owner: LifecycleOwner, viewModel: StickerPacksViewModel) {
        // Removes the observers from any earlier model so that binding twice does not observe
        // twice.
        unsubscribe()
        vm = viewModel
        // Set before the observers are added, so it is in place when delivered data creates pages.
        pagerAdapter.lifecycleOwner = owner
        viewModel.getPageData().observe(owner, packObserver)
        viewModel.getLoading().observe(owner, progressObserver)
    }

    private fun setStickerPack(pack: StickerPageUiData?) {
        pack?.let {
            val data = pack.urls
            findViewById<ViewPager>(ResourceIds.sticker_page_list_pager)!!.setCurrentItem(pack.selectedPack)
            if (!packsLoaded) {
                // Runs before TabBinder because notifying the adapter makes the linked TabLayout
                // rebuild its tabs, and populating afterwards keeps the custom tabs.
                pagerAdapter.setPages(data)
                val layout = findViewById<FontAwareTabLayout>(ResourceIds.sticker_page_list_tabs)!!
                // Inflates one tab per pack model; only tabs whose root is an ImageView get an
                // image, loaded from the pack's name.
                TabBinder(layout, R.layout.stickers_pager_tab).populate(data) { tabView, stickerPack ->
                    if (tabView is ImageView) {
                        tabView.loadAsBitmap(stickerPack.name)
                    }
                }
                packsLoaded = true
            }
        }
    }

    private fun updateProgress(loading: Boolean?) {
        // setGone receives true only when loading is exactly false, so null is treated like true.
        findViewById<ProgressBar>(ResourceIds.sticker_pager_progress_bar)!!.setGone(loading == false)
    }

    /**
     * Replaces all tabs of a TabLayout with custom views inflated from one layout resource, one
     * per item.
     */
    class TabBinder(private val tabLayout: TabLayout, private val tabLayoutRes: Int) {

        fun <T> populate(tabData: List<T>, populateTab: (View, T) -> Unit) {
            // removes the old tabs
            tabLayout.removeAllTabs()

            for (indexedValue in tabData.withIndex()) {
                val tabView = LayoutInflater.from(tabLayout.context).inflate(tabLayoutRes, null)
                // The tag carries the index; for example, the third item is tagged sticker_page_2.
                tabView.tag = "sticker_page_${indexedValue.index}"
                populateTab(tabView, indexedValue.value)
                // adds a new tab showing the inflated view
                tabLayout.addTab(tabLayout.newTab().setCustomView(tabView))
            }
        }

    }

    /**
     * Does nothing when no model is bound; the adapter's pages are not unbound here.
     */
    override fun unsubscribe() {
        vm?.getPageData()?.removeObserver(packObserver)
        vm?.getLoading()?.removeObserver(progressObserver)
        vm = null
    }
}
