/*
 * Binds one archive search result into a card with its title, relative publish time, type icon,
 * image and premium badges, and reports taps with the last bound ArchiveItem. The tap handler is
 * registered once in init and reads boundItem only when tapped, so taps before the first bind do
 * nothing. bindItem sets text, stroke, icon and time first, then bindImage, which can hide the
 * icon and drop the stroke when image versions exist, then bindPremiumStatus.
 */
package app.listing

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import card.setStrokeEnabled
import com.google.android.material.card.MaterialCardView
import androidx.core.content.ContextCompat
import app.nav.relativeTimeString
import app.image.ImageLoader as ImageHelper
import app.image.ScaleType as ImageScaling
import paywall.loadIcon
import widgets.ButtonIconBinder
import app.clicks.binder
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType

class ArticleViewHolder(
    rootView: View,
    private val viewClick: (ArchiveItem) -> Unit
) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {

    /**
     * Replaced on each bind of an ArchiveElement; any other element leaves it as it was.
     */
    private var boundItem: ListElement.ArchiveElement? = null

    /**
     * Each lookup runs on first access and is cached for the holder's life; cardImage and typeIcon
     * use !! and throw at that point if their id is absent from the layout.
     */
    private val titleView by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val cardImage by lazy { itemView.findViewById<ImageView>(R.id.card_image)!! }
    private val premiumBannerIndicator by lazy { itemView.findViewById<View>(R.id.archive_premium_banner_indicator) }
    private val premiumOverlay by lazy { itemView.findViewById<View>(R.id.archive_premium_overlay) }
    private val premiumBannerTextIndicator by lazy { itemView.findViewById<ImageView>(R.id.archive_premium_banner_text_indicator) }
    private val timeView by lazy { itemView.findViewById<TextView>(R.id.article_time) }
    private val typeIcon by lazy { itemView.findViewById<ImageView>(R.id.archive_type_icon)!! }
    private val cardView by lazy { itemView.findViewById<MaterialCardView>(R.id.card_view_image) }

    init {

        rootView binder {
            boundItem?.let {
                viewClick(it.archiveItem)
            }
        }
    }

    override fun bindCustomView(item: ListElement, payload: Void?) {
        bindItem(item as ListElement, payload as Void?)
    }

    fun bindItem(element: ListElement, payload: Void?) {
        if (element !is ListElement.ArchiveElement) {
            return
        }

        boundItem = element
        val archiveItem = element.archiveItem

        titleView?.text = archiveItem.name

        // Audio, document and article items get a card stroke here; bindImage turns it off again
        // when the item has image versions.
        if (archiveItem.fileType == ArchiveItemType.AUDIO || archiveItem.fileType == ArchiveItemType.DOCUMENT
                || archiveItem.fileType == ArchiveItemType.ARTICLE) {
            cardView?.setStrokeEnabled(true)
        }

        // The article icon is set and shown for every type at this point; bindImage hides it once
        // image versions are found, so an item with an image ends with no icon.
        typeIcon?.let { ButtonIconBinder.setIcon(it, ContextCompat.getDrawable(typeIcon.context, R.drawable.ic_article)) }
        typeIcon?.visibility = View.VISIBLE

        when {
            // The date is shown only when file and publishedAt are both present and
            // hidePublishedDate is not true; a null flag counts as not hidden.
            archiveItem.file?.publishedAt != null && archiveItem.file.hidePublishedDate != true ->
                timeView?.text = archiveItem.file.publishedAt.relativeTimeString(itemView.context)

            // Any type with no visible date clears the text the recycled view last had.
            else -> timeView?.text = "" // show nothing
        }

        bindImage(archiveItem)
        bindPremiumStatus(element.archiveItem)
    }

    private fun bindImage(item: ArchiveItem) {
        val imageVersions = item.getApiImage()?.versions

        if (imageVersions != null) {
            typeIcon?.visibility = View.GONE
            cardView?.setStrokeEnabled(false)
        }

        // Runs for every item, including a non-video item without versions, for which nothing is
        // loaded afterwards.
        ImageHelper.clear(cardImage)

        // Videos always go to loadVersionsMeasured, even when imageVersions is null.
        if (item.fileType == ArchiveItemType.VIDEO) {
            ImageHelper.loadVersionsMeasured(imageVersions, cardImage, imageDisplayType = ImageScaling.PLAIN)
        } else if (imageVersions != null) {
            // The square_480 version is looked up by key and used when present; otherwise the
            // whole version set goes to loadVersionUrl with 300.0f.
            val version = imageVersions.versions["square_480"]
            if (version != null) {
                ImageHelper.loadUrlWithType(version.url, cardImage, ImageScaling.PLAIN)
            } else {
                ImageHelper.loadVersionUrl(imageVersions, cardImage, ImageScaling.PLAIN, 300.0f)
            }
        }
    }

    private fun bindPremiumStatus(item: ArchiveItem) {
        val plan = item.premiumStatus.getPlan()
        // A non-null plan marks the item as premium and shows both banner views; with no plan the
        // banner, the text badge and the overlay are all hidden.
        val hasPlan = plan != null
        premiumBannerIndicator?.visibility = if (hasPlan) View.VISIBLE else View.GONE
        premiumBannerTextIndicator?.visibility = if (hasPlan) View.VISIBLE else View.GONE

        // show the overlay when the article is premium and has an image
        val showOverlay = item.hasImage && hasPlan

        premiumOverlay?.visibility = if (showOverlay) View.VISIBLE else View.GONE

        // show the badge only if it's premium
        if (plan != null) {
            premiumBannerTextIndicator?.let { plan.loadIcon(it) }
        }
    }
}
