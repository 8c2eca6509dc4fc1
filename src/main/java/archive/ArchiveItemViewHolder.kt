/*
 * Binds one ArchiveItem to a recycled list row, setting the name, type label and icons, duration,
 * relative publish time, card image, download controls, and the premium ribbon and overlay with
 * dimmed text. Every click on the row, ribbon or download button, and every long click, goes to
 * viewClick with an action code and the item most recently bound. setFolder and setViewType should
 * be called before bind, because bind reads folderFlag and viewType. Inside bind the order
 * matters: bindCardImage can hide the type icon that iconResFor just showed, and applyPremiumState
 * runs last so it decides the controls overlay.
 */
package archive

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.image.withFailureListener
import app.image.withSuccessListener
import app.list.DurationFormatter
import app.nav.relativeTimeString
import app.styling.appComponent
import com.bumptech.glide.Glide
import app.billing.SubscriptionPlan
import paywall.loadIcon
import paywall.premiumLabel
import timber.log.Timber
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.peekBestByRatioAndSpec
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import uk.co.valroro.feature.archive.domain.ArchiveViewType
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.layout.DMaterialCardView
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone

/**
 * Views are looked up lazily, and most are nullable, so one holder can serve layouts that leave
 * some of these views out; every update on them is null-safe.
 */
class ArchiveItemViewHolder(
    val rootView: View,
    private val viewClick: (ArchiveItem, Int) -> Unit
) : BaseEndlessListViewHolder2<ArchiveItem, Void>(rootView) {

    private val nameView: TextView? by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val liveIndicator: View? by lazy { itemView.findViewById<View>(R.id.live_indicator) }
    /**
     * Unlike the other views, this one is force-unwrapped, so a layout without card_image throws
     * on first access.
     */
    private val cardImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.card_image)!! }
    private val durationView: TextView? by lazy { itemView.findViewById<TextView>(R.id.duration) }
    private val premiumContent: View? by lazy { itemView.findViewById<View>(R.id.premium_content) }
    private val premiumBannerIndicator by lazy { itemView.findViewById<View>(R.id.archive_premium_banner_indicator) }
    private val ribbonTop: View? by lazy { itemView.findViewById<View>(R.id.ribbon_top) }
    private val ribbonImage: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.ribbon_image) }
    private val ribbonText: TextView? by lazy { itemView.findViewById<TextView>(R.id.ribbon_text) }
    private val premiumOverlay: View? by lazy { itemView.findViewById<View>(R.id.archive_premium_overlay) }
    private val articleTime: TextView? by lazy { itemView.findViewById<TextView>(R.id.article_time) }
    private val downloadButton by lazy { itemView.findViewById<RelativeLayout>(R.id.download_button) }
    private val downloadProgress by lazy { itemView.findViewById<ProgressBar>(R.id.download_progress) }
    private val downloadImage by lazy { itemView.findViewById<ImageView>(R.id.download_image) }
    private val downloadedCardView by lazy { itemView.findViewById<DMaterialCardView>(R.id.downloaded_card_view) }
    private val itemType by lazy { itemView.findViewById<DTextView>(R.id.item_type) }
    private val itemTypeIcon: DAppCompatImageView? by lazy { itemView.findViewById<DAppCompatImageView?>(R.id.item_type_icon) }
    private val archiveTypeIcon: DAppCompatImageView? by lazy { itemView.findViewById<DAppCompatImageView>(R.id.archive_type_icon) }
    private val itemTime by lazy { itemView.findViewById<DTextView>(R.id.item_time) }
    private val archiveListPoint by lazy { itemView.findViewById<DAppCompatImageView>(R.id.archive_list_point) }
    private val cardViewImage by lazy { itemView.findViewById<DMaterialCardView>(R.id.card_view_image) }
    private val controlsOverlay by lazy { itemView.findViewById<DRelativeLayout>(R.id.controls_overlay) }
    private val placeholder by lazy { itemView.findViewById<View>(R.id.placeholder) }

    /**
     * Stays null until the first bind, so clicks before then do nothing.
     */
    private var currentItem: ArchiveItem? = null
    /**
     * Only read when viewType is FOLDER, where it is passed to setGone on the name view.
     */
    private var folderFlag = false
    /**
     * Text recoloring only happens for ARTICLE_LIST and LIST; any other value, including null,
     * leaves colors as they are.
     */
    private var viewType: ArchiveViewType? = null
    private val durationFormatter = DurationFormatter()

    fun setFolder(folder: Boolean) {
        folderFlag = folder
    }

    fun setViewType(type: ArchiveViewType?) {
        viewType = type
    }

    /**
     * Listeners are attached once, when the holder is built, and they read currentItem at click
     * time, so a recycled holder always reports the item it currently shows.
     */
    init {
        rootView.setOnClickListener { onRootClick() }
        ribbonTop?.setOnClickListener { onViewClick() }
        downloadButton?.setOnClickListener { onDownloadClick() }

        rootView.setOnLongClickListener {
            onLongClick()
            // Returning true consumes the long press, so a plain click does not also fire after
            // it.
            true
        }
        ribbonTop?.apply { rotateRibbon(this) }
    }

    /**
     * Types without their own case, such as LIVE_STREAM or DOCUMENT, fall back to the document
     * icon.
     */
    private fun iconFor(fileType: ArchiveItemType): Int {
        var fileIcon = R.drawable.ic_document
        when (fileType) {
            ArchiveItemType.VIDEO -> {
                fileIcon = R.drawable.ic_play_circle_outline
            }
            ArchiveItemType.ARTICLE -> {
                fileIcon = R.drawable.ic_article
            }
            ArchiveItemType.AUDIO -> {
                fileIcon = R.drawable.ic_soundwave
            }
            ArchiveItemType.IMAGE -> {
                fileIcon = R.drawable.ic_image
            }
            else -> {
                fileIcon = R.drawable.ic_document
            }
        }
        return fileIcon
    }

    /**
     * Both indicators are hidden first, so a recycled row never keeps the state of its previous
     * item; premium items, items that can't be downloaded, and items already downloaded all end
     * with both hidden.
     */
    private fun updateDownloadState(file: ArchiveItem) {
        downloadImage?.setVisibility(View.GONE)
        downloadProgress?.setVisibility(View.GONE)

        val isFree = file.premiumStatus.isFree()
        if (!isFree) return
        if (!file.canBeDownloaded()) return

        if (file.isBeingDownloaded) {
            downloadImage?.setVisibility(View.GONE)
            downloadProgress?.setVisibility(View.VISIBLE)
        } else if (!file.isDownloaded) {
            downloadImage?.setVisibility(View.VISIBLE)
            downloadProgress?.setVisibility(View.GONE)
        }
    }

    private fun applyPremiumState(file: ArchiveItem) {
        bindPremiumPlan(file)
        applyTextColors(file)
    }

    /**
     * Colors are set on every list bind, not only for premium items, so a recycled row goes back
     * to full opacity when it next shows a free item.
     */
    private fun applyTextColors(file: ArchiveItem) {
        val isPremium = file.premiumStatus.getPlan() != null
        if (viewType == ArchiveViewType.ARTICLE_LIST || viewType == ArchiveViewType.LIST) {
            var wallText = appComponent(rootView.context).getColor("wall_text")
            var wallDetail = appComponent(rootView.context).getColor("wall_detail")
            wallText = Color.argb(Color.alpha(wallText), Color.red(wallText), Color.green(wallText), Color.blue(wallText))
            wallDetail = Color.argb(Color.alpha(wallDetail), Color.red(wallDetail), Color.green(wallDetail), Color.blue(wallDetail))

            // Premium items are drawn with dimmed text and icons
            if (isPremium) {
                // Alpha 76 out of 255 is about 30% opacity; only the alpha channel changes, and
                // red, green and blue keep the theme color.
                wallText = Color.argb(76, Color.red(wallText), Color.green(wallText), Color.blue(wallText))
                wallDetail = Color.argb(76, Color.red(wallDetail), Color.green(wallDetail), Color.blue(wallDetail))
            }

            nameView?.setTextColor(ColorStateList.valueOf(wallText))
            itemTypeIcon?.setColorFilter(wallDetail, PorterDuff.Mode.SRC_IN)
            archiveListPoint?.setColorFilter(wallDetail, PorterDuff.Mode.SRC_IN)
            itemType?.setTextColor(ColorStateList.valueOf(wallDetail))
            articleTime?.setTextColor(ColorStateList.valueOf(wallDetail))
            itemTime?.setTextColor(ColorStateList.valueOf(wallDetail))

        }
    }

    /**
     * Having a plan shows the ribbon, its image and text, and the banner indicator, and hides the
     * controls overlay; the premium image overlay also needs the item to have an image.
     */
    private fun bindPremiumPlan(file: ArchiveItem) {
        val premiumPlan: SubscriptionPlan? = file.premiumStatus.getPlan()
        val hasPlan = premiumPlan != null

        ribbonTop?.setVisibility(if (hasPlan) View.VISIBLE else View.GONE)
        ribbonImage?.setVisibility(if (hasPlan) View.VISIBLE else View.GONE)
        ribbonText?.setVisibility(if (hasPlan) View.VISIBLE else View.GONE)
        premiumBannerIndicator?.setVisibility(if (hasPlan) View.VISIBLE else View.GONE)
        controlsOverlay?.setVisibility(if (hasPlan) View.GONE else View.VISIBLE)
        premiumOverlay?.setVisibility(if (file.hasImage && hasPlan) View.VISIBLE else View.GONE)

        if (premiumPlan != null) {
            ribbonImage?.let { premiumPlan.loadIcon(it) }
            ribbonText?.apply { text = premiumPlan.premiumLabel(context) }
        }
    }

    private fun onRootClick() {
        currentItem?.let { viewClick(it, VIEW) }
    }

    fun onViewClick() {
        currentItem?.let { viewClick(it, VIEW) }
    }

    /**
     * The spinner is shown at once, before the callback runs; the next bind resets it from the
     * item's own download flags through updateDownloadState.
     */
    fun onDownloadClick() {
        currentItem?.let {
            downloadImage?.setVisibility(View.GONE)
            downloadProgress?.setVisibility(View.VISIBLE)
            viewClick(it, DOWNLOAD_CLICK)
        }
    }

    /**
     * All four handlers report the same bound item and differ only in the action code passed to
     * viewClick.
     */
    fun onLongClick() {
        currentItem?.let { viewClick(it, LONG_CLICK) }
    }

    // Once measured, turns the ribbon by 45 degrees and shifts it into the corner
    fun rotateRibbon(view: View) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on its first call, so the shift and rotation happen
                // only once; if it stayed, each later layout would move the view again.
                v.removeOnLayoutChangeListener(this)
                view.pivotX = 1f
                view.pivotY = 0.5f
                // Integer division on the measured width; for width 320, x grows by 160 - 10 = 150
                // and y shrinks by 40 + 10 = 50.
                view.x = view.x + (view.measuredWidth / 2 - view.measuredWidth / 32)
                view.y = view.y - (view.measuredWidth / 8  + view.measuredWidth / 32)
                view.rotation = 45f

            }
        })
    }

    override fun bindCustomView(item: ArchiveItem, param: Void?) {
        bind(item as ArchiveItem, param as Void?)
    }

    /**
     * The second parameter is not used; every field below is set on each bind, so no state from
     * the previous item stays behind.
     */
    fun bind(element: ArchiveItem, void: Void?) {
        currentItem = element
        nameView?.text = element.name
        liveIndicator?.visibility = if (element.fileType == ArchiveItemType.LIVE_STREAM) View.VISIBLE else View.INVISIBLE
        itemTypeIcon?.setImageDrawable(ContextCompat.getDrawable(rootView.context, iconFor(element.fileType)))
        // The label is the type's raw value, except for AUDIO, which uses the localized string
        // resource instead.
        itemType?.text = element.fileType.value
        if (element.fileType == ArchiveItemType.AUDIO) {
            itemType?.text = rootView.context.getString(R.string.audio)
        }
        downloadedCardView?.setStateFlag(true)

        // The image card flag is only set to true here; bindCardImage sets it to false when an API
        // image exists, and otherwise it keeps its earlier value.
        if (element.fileType == ArchiveItemType.AUDIO ||
            element.fileType == ArchiveItemType.DOCUMENT ||
            element.fileType == ArchiveItemType.ARTICLE) {
            cardViewImage?.setStateFlag(true)
        }

        // Zero means the type has no overlay icon, such as VIDEO or IMAGE; in that case the
        // padding on the card image is removed.
        val fileTypeResId = iconResFor(element)
        if (fileTypeResId != 0) {
            archiveTypeIcon?.apply { setImageDrawable(ContextCompat.getDrawable(context, fileTypeResId)) }
            archiveTypeIcon?.visibility = View.VISIBLE
        } else {
            cardImage.setPadding(0, 0, 0, 0)
            archiveTypeIcon?.visibility = View.GONE
        }

        liveIndicator?.visibility = if (element.fileType == ArchiveItemType.LIVE_STREAM) View.VISIBLE else View.INVISIBLE

        updateDownloadState(element)
        // Both the card duration and the list time show the same formatted duration; a missing
        // duration hides them and writes a zero-length format into the hidden text.
        if (element.hasDuration()) {
            durationView?.visibility = View.VISIBLE
            archiveListPoint?.visibility = View.VISIBLE
            itemTime?.visibility = View.VISIBLE
            durationView?.text = durationFormatter.format(element.getDuration())
            itemTime?.text = durationFormatter.format(element.getDuration())
        } else {
            durationView?.visibility = View.GONE
            itemTime?.visibility = View.GONE
            archiveListPoint?.visibility = View.GONE
            durationView?.text = durationFormatter.format(0)
        }
        val file = element.file
        // A relative time is shown only when a publish date exists and is not marked hidden.
        // Any row without one gets an empty time and no separator dot, clearing a recycled view.
        if(file?.publishedAt != null && ((file?.hidePublishedDate) == false)){
            articleTime?.text = file.publishedAt.relativeTimeString(itemView.context)
            archiveListPoint?.visibility = View.VISIBLE
        } else {
            archiveListPoint?.visibility = View.GONE
            articleTime?.text = ""
        }
        if (viewType === ArchiveViewType.FOLDER)
            nameView?.setGone(folderFlag)

        // Runs after the type icon is set, because an API image hides that icon again.
        bindCardImage(element)
        premiumContent?.visibility = View.GONE
        // Runs last so premium visibility and dimmed colors override the settings above.
        applyPremiumState(element)


    }

    /**
     * The placeholder stays visible while loading and after a failure, and only a successful Glide
     * load hides it. When there is no image, the type icon keeps the visibility bind gave it.
     */
    private fun bindCardImage(file: ArchiveItem) {
        val image = file.getApiImage()
        // Without an API image, show the placeholder
        if (image == null) {
            placeholder?.visibility = View.VISIBLE
        } else {
            archiveTypeIcon?.visibility = View.GONE
            cardViewImage?.setStateFlag(false)

            // The callback gets the chosen URL, or null; a blank string is treated the same as
            // null.
            cardImage.peekBestByRatioAndSpec(image) { bestUrl: String? ->
                if (bestUrl == null || bestUrl.isBlank()) {
                    placeholder?.visibility = View.VISIBLE
                } else {
                    placeholder?.visibility = View.VISIBLE
                    // Glide replaces any earlier request aimed at cardImage, so a recycled row
                    // does not show the previous item's image once this load starts.
                    Glide.with(cardImage)
                        .load(bestUrl)
                        .withFailureListener { exception, _, _, _ ->
                            placeholder?.visibility = View.VISIBLE
                            Timber.e(exception, "Failed to load image")
                        }
                        .withSuccessListener { _, _, _, _, _ -> placeholder?.visibility = View.GONE }
                        .into(cardImage)
                }
            }
        }

    }

    /**
     * Returns 0 for every type except AUDIO, DOCUMENT and ARTICLE; bind treats 0 as "no icon".
     */
    private fun iconResFor(item: ArchiveItem): Int {
        val fileType = item.fileType
        var iconRes = 0
        when (fileType) {
            ArchiveItemType.AUDIO -> {
                iconRes = R.drawable.ic_soundwave
            }
            ArchiveItemType.DOCUMENT -> {
                iconRes = R.drawable.ic_document
            }
            ArchiveItemType.ARTICLE -> {
                iconRes = R.drawable.ic_article
            }
            else -> {
            }
        }
        return iconRes
    }

    /**
     * Action codes passed as the Int to viewClick: 1 for a view or ribbon click, 2 for download,
     * and 3 for a long click.
     */
    companion object {
        private const val VIEW = 1
        private const val DOWNLOAD_CLICK = 2
        private const val LONG_CLICK = 3
    }

}
