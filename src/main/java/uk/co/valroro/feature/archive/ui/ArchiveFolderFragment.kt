/*
 * Shows one archive folder's contents in a grid-based recycler list and routes taps on its items.
 * The view model supplies folder metadata, pages of child items, errors, per-item download status
 * and navigation events, all observed with the view lifecycle in onViewCreated. onFolderLoaded
 * sets columns, dividers and header text from the folder, then requests content. Taps go through
 * onArchiveItemClicked to a premium check, a download or an offline delete, and the view model
 * answers with navigation events that observeNavigationEvents turns into screens or a PDF viewer.
 * The view model's work is attached in onResume and cleared in onPause.
 */
package uk.co.valroro.feature.archive.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.billing.SubscriptionPlan
import app.divider.DividerItemDecoration
import app.divider.SnackbarHelper
import app.image.ImageLoader
import app.image.ScaleType
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import actionbar.ActionBarSettings
import actionbar.ContentScope
import archive.ArchiveAdapter
import browser.showResultToast
import browser.UrlLauncher
import com.google.android.material.appbar.CollapsingToolbarLayout
import paywall2.PaywallDialogs
import logging.CrashLogger
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import androidx.core.view.ViewCompat
import timber.log.Timber
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.domain.video.MediaViewActivity
import uk.co.valroro.feature.archive.data.ArchiveItemDownloader
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import uk.co.valroro.feature.archive.domain.ArchiveViewType
import uk.co.valroro.feature.webview.WebViewFragment
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.view.LinkPreviewImage
import app.ui.window.hostBackStackCount
import view.setVisibleIf
import app.network.redirect.ConnectivityChecker
import app.network.redirect.isNetworkException
import app.network.redirect.RedirectResolver
import java.io.File

abstract class ArchiveFolderFragment : RecyclerFragment() {
    @Inject
    lateinit var deepLinkArgumentsFactory: DeepLinkArgumentsFactory
    @Inject
    lateinit var urlNavAction: UrlLauncher

    /**
     * When set, only child items whose fileType equals this value are shown; when null, every
     * received item is listed.
     */
    private var itemType: ArchiveItemType? = null
    /**
     * Holds the last item opened or reported as a document; it is only written here, so reading it
     * before a tap or a status event would throw.
     */
    private lateinit var selectedItem: ArchiveItem

    @Inject
    lateinit var archiveItemDownloader: ArchiveItemDownloader

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var redirectHeadRequest: RedirectResolver

    /**
     * Built lazily so the click callback binds to this fragment instance; the adapter receives the
     * item and a numeric action id.
     */
    private val adapter by lazy {
        ArchiveAdapter(::onArchiveItemClicked)
    }

    private val viewModel by viewModels<ArchiveViewModel>()
    private val purchaseHelper = fragmentPaywallNavigation()
    /**
     * Starts as an already disposed handle, so disposing it in onDestroyView before any redirect
     * lookup does nothing.
     */
    private var disposables = Disposables.disposed()

    override fun getLayoutResId(): Int = R.layout.fragment_archive_items

    /**
     * Runs on every folder metadata emission, applying the folder's view type to the adapter and
     * layout before refresh() asks for its items.
     */
    private fun onFolderLoaded(item: ArchiveItem) {
        adapter.viewType = item.viewType
        adapter.selectMode = item.hideNames

        // Only ArticleList has dividers
        if (item.viewType == ArchiveViewType.ARTICLE_LIST) {
            recyclerView?.addItemDecoration(
                DividerItemDecoration(
                    activity = requireActivity(),
                    orientation = 1,
                    attrColor = android.R.attr.listDivider,
                    haveLastItem = false
                )
            )
        }

        // Picks the grid column count from the folder: ARTICLE_LIST and LIST give 1, a GALLERY
        // without nested folders gives 3, otherwise a FOLDER gives 2 and anything else 3. For
        // example, a GALLERY folder with nested folders and fileType FOLDER falls through to 2.
        val spanCount =
            if (item.viewType == ArchiveViewType.ARTICLE_LIST) 1 else if (item.viewType == ArchiveViewType.LIST) 1 else if (item.viewType == ArchiveViewType.GALLERY && !item.hasNestedFolders) 3 else if (item.fileType == ArchiveItemType.FOLDER) 2 else 3

        (recyclerView?.layoutManager as? GridLayoutManager)?.apply {
            this.spanCount = spanCount
        }

        val webImage: PostImage? = if (item.meta?.secondaryImage != null) {
            item.meta?.secondaryImage
        } else {
            null
        }
        // With a secondary image it is loaded from the API's image versions; without one the view
        // is hidden so it takes no space.
        if (webImage != null) {
            val image: LinkPreviewImage = requireView().findViewById(R.id.secondary_image)!!
            ImageLoader.loadVersionUrl(webImage.imageFromApi?.versions, image, ScaleType.PLAIN, 500f)
        } else {
            requireView().findViewById<LinkPreviewImage>(R.id.secondary_image)?.visibility =
                View.GONE
        }
        requireView().findViewById<TextView>(R.id.title)?.text = item.name


        requireView().findViewById<TextView>(R.id.archiveDescription)?.text = item.meta?.description
        // The description view is hidden when the text is null or empty, so an empty header line
        // is not shown.
        if (TextUtils.isEmpty(item.meta?.description)) {
            requireView().findViewById<TextView>(R.id.archiveDescription)?.visibility = View.GONE
        }
        refresh()
    }

    /**
     * Action 1 opens the item, 2 downloads it and 3 deletes it from offline storage; other ids are
     * ignored.
     */
    private fun onArchiveItemClicked(item: ArchiveItem, actionId: Int) {
        when (actionId) {
            1 -> {
                selectedItem = item
                // Opening needs the current folder as context; if the view model has none, the tap
                // does nothing.
                viewModel.getCurrentFolder()?.let { handlePremiumAccess(it, item)}
            }
            2 -> {
                // When offline a default error banner is shown, but the download request is still
                // passed to the view model.
                if (!ConnectivityChecker.isConnected(requireActivity())){
                    (activity as? BaseActionBarActivity)?.notificationBanner?.showDefaultError()
                }
                viewModel.downloadItem(item)
            }
            3 -> {
                // Deletion is offered only inside the offline folder; elsewhere action 3 is
                // ignored.
                if (viewModel.isOfflineFolder()) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                    val alert: AlertDialog = builder.create()
                    alert.setTitle(item.name)
                    alert.setMessage("Delete item from offline?")
                    alert.setButton(
                        AlertDialog.BUTTON_POSITIVE, "ok"
                    ) { _, _ ->
                        viewModel.deleteItem(item)
                        viewModel.loadDownloadedFolder()
                    }
                    alert.setButton(
                        AlertDialog.BUTTON_NEGATIVE, "cancel"
                    ) { dialog, _ -> dialog.dismiss() }
                    alert.show()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val snackbarHelper = SnackbarHelper(view)

        // Requests insets again for the coordinator so the collapsing layout receives the current
        // window insets.
        ViewCompat.requestApplyInsets(requireView().findViewById<CoordinatorLayout>(R.id.coordinator)!!)
        recyclerView?.adapter = adapter
        // The expanded title is made transparent, so the title text shows only once the toolbar
        // collapses.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
            ?.setExpandedTitleColor(Color.TRANSPARENT)
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
            ?.setCollapsedTitleTextColor(Color.BLACK)
        viewModel.getCurrentFolderData().observe(viewLifecycleOwner) {
            onFolderLoaded(
                it!!
            )
        }
        // A network failure switches to the downloaded folder when the view model allows it; any
        // other error, or a network error without that option, is shown as a snackbar.
        viewModel.getErrors().observe(viewLifecycleOwner) { error ->
            if (error!!.isNetworkException() && viewModel.shouldShowDownloadFolder()) {
                viewModel.showDownloadFolder()
            } else {
                snackbarHelper.showError(error)
            }
        }

        // Any error signal stops the pull-to-refresh spinner so it never stays stuck after a
        // failed load.
        viewModel.getErrorSignal().observe(viewLifecycleOwner) {
            setRefreshing(false)
        }

        viewModel.getFolders().observe(viewLifecycleOwner) {
            if (it != null) {
                // Only Ready lists are copied and filtered; loading or other states go to the
                // adapter unchanged and leave the empty label as it was.
                if (it is EndlessList.Ready) {
                    val receivedFolders = ArrayList(it.list)
                    itemType?.let { type ->
                        val filteredFolders = mutableListOf<ArchiveItem>()
                        receivedFolders.forEach { folder ->
                            if (folder.fileType == type) {
                                filteredFolders.add(folder)
                            }
                        }

                        // The empty label follows the filtered list, so a folder with items none
                        // of which match itemType still shows as empty.
                        adapter.setList(EndlessList.Ready(filteredFolders))
                        requireView().findViewById<DTextView>(R.id.empty_label)!!.setVisibleIf(filteredFolders.isEmpty())
                    } ?: let {
                        adapter.setList(EndlessList.Ready(receivedFolders))
                        requireView().findViewById<DTextView>(R.id.empty_label)!!.setVisibleIf(receivedFolders.isEmpty())
                    }
                } else {
                    adapter.setList(it)
                }
            }

            // The spinner stops after every emission, including a null one.
            setRefreshing(false)
        }

        // Status updates for documents also open them; for every item, the matching row is updated
        // in place with its download flags and then replaced in the adapter.
        viewModel.getItemStatus().observe(viewLifecycleOwner) { item ->
            if (item.fileType == ArchiveItemType.DOCUMENT) {
                selectedItem = item
                downloadOrOpen(item)
            }
            val id = item.id
            val itemInList =
                (if (id != null) adapter.findItemById(id) else null) as ArchiveItem?
            if (itemInList != null) {
                itemInList.isBeingDownloaded = item.isBeingDownloaded
                itemInList.isDownloaded = item.isDownloaded
                adapter.replaceItem(itemInList)
            }
        }
        observeNavigationEvents()
    }

    private fun observeNavigationEvents() {
        val navigator: AppNavigator = AppNavigator.create(requireActivity())
        viewModel.navigation.observe(viewLifecycleOwner, Observer { event ->
            when (event) {
                // Opens the offline downloads folder, passing an empty tag, a folder id of -1 and
                // true for the boolean argument.
                ArchiveViewModel.ArchiveNavigation.OpenDownloads -> navigator.openArchiveFolder(
                    "", -1, true,
                    origin = "from folders section and starting offline folder"
                )
                is ArchiveViewModel.ArchiveNavigation.OpenFolder -> {
                    val archiveTag = event.archiveSectionTag
                    val folderId = event.folderId
                    // A folder can be opened by tag or by id; with neither (null tag and the -1
                    // default id) the event is logged as an error instead of navigating.
                    if (archiveTag != null || folderId != -1L) {
                        navigator.openArchiveFolder(
                            archiveTag, folderId,
                            origin = "from folders section and opening nested folder " + viewModel.getCurrentFolder()
                        )
                    } else {
                        CrashLogger.logException(IllegalStateException("Can not open folder " + viewModel.getCurrentFolder()))
                    }
                }
                is ArchiveViewModel.ArchiveNavigation.OpenDeepLink -> {
                    (requireActivity() as? BaseActionBarActivity)?.apply {
                        executeDeepLink(
                            deepLinkArgumentsFactory.create(
                                deepLinkUrl = event.url,
                                shareable = event.sharable
                            )
                        )
                    }
                }
                is ArchiveViewModel.ArchiveNavigation.OpenWebView -> {
                    navigator.openWebView(
                        WebViewFragment.Args(
                            url = event.url,
                            allowSharing = event.allowSharing
                        )
                    )
                }
                is ArchiveViewModel.ArchiveNavigation.OpenBrowser -> {
                    // The launcher's result is turned into a toast so the user sees whether the
                    // URL could be opened.
                    urlNavAction.openUrl(
                        url = event.url
                    ).let {
                        it.showResultToast(requireActivity())
                    }
                }

                is ArchiveViewModel.ArchiveNavigation.OpenMusicPlayer -> {
                    navigator.openMusicTrackPlayer(
                        albumTrack = event.albumTrack
                    )
                }

                is ArchiveViewModel.ArchiveNavigation.OpenMedia -> {
                    val startPos = event.position
                    MediaViewActivity.start(
                        activity = requireActivity(),
                        items = event.archiveItems,
                        position = startPos
                    )
                }
                is ArchiveViewModel.ArchiveNavigation.OpenArticle -> {
                    navigator.openArticle(
                        id = event.id,
                        isShowCommentsBar = event.showCommentsBar,
                        shareTitle = event.shareTitle,
                        fullUrl = event.fullUrl
                    )
                }

                is ArchiveViewModel.ArchiveNavigation.OpenSpotify -> {
                    navigator.openExternalUrl(
                        url = event.url
                    )
                }
                is ArchiveViewModel.ArchiveNavigation.OpenDocument -> {
                    // Documents follow the same resolve-then-open path as status updates for
                    // documents.
                    downloadOrOpen(
                        item = event.archiveItem
                    )
                }
            }
        })
    }

    override fun createLayoutConfig(): ActionBarSettings {
        // Search is hidden in the offline folder, and the back icon appears only when the host
        // activity has entries on its back stack.
        return ActionBarSettings.create(
            searchIconType = if (viewModel.isOfflineFolder()) ContentScope.NONE else ContentScope.ARCHIVE,
            leftIconMode = if ((activity as FragmentActivity).hostBackStackCount == 0) LeftIconMode.NONE else LeftIconMode.BACK
        )
    }

    override fun isToolbarScrollEnabled() = viewModel.isToolbarHiddenOnScroll()

    private fun handlePremiumAccess(
        folder: ArchiveItem,
        item: ArchiveItem
    ) {
        // Free items go straight to the view model with the current adapter items and archive tag;
        // paid items open a purchase or subscription flow and refresh on success instead of
        // opening.
        val premiumStatus = item.premiumStatus
        when (premiumStatus) {
            ArchiveItem.PremiumStatus.Free -> {
                viewModel.onItemClick(folder, item, adapter.items, viewModel.getArchiveTag())
            }

            is ArchiveItem.PremiumStatus.InAppPurchase -> {
                PaywallDialogs.showPurchaseDialog(
                    fragment = this,
                    productName = premiumStatus.productName,
                    onSuccess = ::refresh
                )
            }

            is ArchiveItem.PremiumStatus.Subscription -> {
                // Offers the union of the item's required plans and every plan, named and
                // deduplicated through a set; only a Success result reloads the folder.
                purchaseHelper.launch(
                    (premiumStatus.requiredPlans + SubscriptionPlan.all())
                        .map(SubscriptionPlan::name)
                        .toSet()
                ) { result ->
                    if (result is PaywallNavigation.Result.Success) {
                        refresh()
                    }
                }
            }
        }
    }

    /**
     * A URL resolved earlier is reused; otherwise the file URL's redirect is followed once and
     * stored on the item before opening. Items without a file URL are not opened.
     */
    private fun downloadOrOpen(item: ArchiveItem) {
        if (item.redirectedUrl != null) {
            openPdf(item)
        } else {
            // Resolve the final file location before opening it
            item.file?.fileUrl?.let { fileUrl ->
                disposables = redirectHeadRequest.resolveOriginalAsync(fileUrl).subscribeBy(
                    onError = { Timber.e(it, "Failed to follow redirect") },
                    onSuccess = { redirectedUrl ->
                        item.redirectedUrl = redirectedUrl
                        openPdf(item)
                    }
                )
            }
        }
    }

    private fun openPdf(item: ArchiveItem) {
        val cw = requireContext().applicationContext
        // A downloaded copy is looked up in the app's external files directory as the item name
        // plus ".pdf", e.g. "Guide" becomes Guide.pdf.
        val file: File = File(cw.getExternalFilesDir("DocumentDownloads4"), "${item.name}.pdf")
        val uri: Uri
        if (file.exists()) {
            // A local file must be shared through FileProvider as a content URI; the authority has
            // to match the provider declared in the manifest.
            uri = FileProvider.getUriForFile(
                cw,
                "uk.co.valroro.cvgnation.provider",
                file
            )
        } else {
            // Without a local copy the resolved remote URL is handed to the viewer instead.
            uri = Uri.parse(item.redirectedUrl)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        // Grants the chosen viewer read access to the content URI; a remote URL does not need it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.choose)))
    }

    override fun onNearEndReached() {
        // Skips paging while a page is loading or a refresh runs, so the same page is not
        // requested twice.
        if (!adapter.isLoading() && !isRefreshing()) {
            viewModel.loadNextPage()
        }
    }

    fun refresh() {
        viewModel.loadContent()
    }

    /**
     * Clears the view model's subscriptions while the screen is not visible; onResume attaches
     * them again.
     */
    override fun onPause() {
        super.onPause()
        viewModel.clearDisposables()
    }

    override fun onResume() {
        super.onResume()
        viewModel.attach()
    }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    class EntryPoint : ArchiveFolderFragmentBase()

    companion object {
        fun createArguments(
            tag: String? = null,
            folderId: Long = -1L,
            isOfflineFolder: Boolean = false,
            isRootFolder: Boolean = false,
            hideToolbarOnScroll: Boolean = false,
            originSection: String? = null
        ): Bundle {
            // The tag is written only when given, while the other values, including a null origin,
            // are always written; readers must use these same keys.
            return Bundle().apply {
                if (tag != null) {
                    putString("ARG_ARCHIVE_TAG", tag)
                }
                // The default id of -1 marks no folder id, the same value the OpenFolder branch
                // treats as missing.
                putLong("ARG_ARCHIVE_FOLDER_ID", folderId)
                putBoolean("IS_OFFLINE_FOLDER", isOfflineFolder)
                putBoolean("IS_ROOT_FOLDER", isRootFolder)
                putString("ORIGIN", originSection)
                putBoolean("HIDE_TOOLBAR_ON_SCROLL", hideToolbarOnScroll)
            }
        }
    }
}
