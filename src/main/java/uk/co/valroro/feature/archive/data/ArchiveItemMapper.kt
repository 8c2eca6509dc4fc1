/*
 * Converts an archive item DTO into the domain ArchiveItem, replacing absent values with defaults
 * and handing metadata, image and plan work to injected mappers. Premium status follows one of two
 * paths. A non-blank product name means an in-app purchase, checked against the owned products.
 * Otherwise plan restrictions and then the premium-only flag are checked against the paywall.
 */
package uk.co.valroro.feature.archive.data

import app.billing.Paywall
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import uk.co.valroro.feature.archive.domain.ArchiveViewType
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

class ArchiveItemMapper(
    private val archiveMetadataMapper: ArchiveMetadataMapper,
    private val archiveImageMapper: ArchiveImageMapper,
    private val getRequiredSubscription: SubscriptionPlanMapper
) {

    /**
     * A missing id becomes "0" and a missing name becomes an empty string. Missing flags become
     * false and missing tags become an empty list. Meta is mapped only when present.
     */
    fun map(archiveItemDto: ArchiveItemDto, paywall: Paywall, ownedProducts: OwnedProductsDto): ArchiveItem {
        return ArchiveItem(
            id = archiveItemDto.id?.toString() ?: "0",
            premiumStatus = if (archiveItemDto.productName.isNullOrBlank()) {
                // Blank counts as absent, so a product name of only spaces still takes the
                // subscription path.
                mapAsSubscriptionAware(archiveItemDto, paywall)
            } else {
                // Because isNullOrBlank returned false, productName is passed here as a non-null
                // String.
                mapAsIAPAware(ownedProducts, archiveItemDto.productName)
            },
            name = archiveItemDto.name ?: "",
            fileType = ArchiveItemType.getByName(archiveItemDto.fileType),
            file = archiveImageMapper.map(archiveItemDto.file),
            meta = archiveItemDto.meta?.run { archiveMetadataMapper.map(this) },
            hasNestedFolders = archiveItemDto.hasNestedFolders ?: false,
            viewType = ArchiveViewType.getByName(archiveItemDto.viewType),
            contentTags = archiveItemDto.contentTags ?: emptyList(),
            publishedAt = archiveItemDto.publishedAt,
            displayUrl = archiveItemDto.displayUrl,
            false,
            false,
            downloadable = archiveItemDto.downloadable ?: false,
            null,
            hideNames = archiveItemDto.hideNames ?: false
        )
    }

    /**
     * An owned product makes the item free. Otherwise the status carries the product id.
     */
    private fun mapAsIAPAware(products: OwnedProductsDto, productId: String): ArchiveItem.PremiumStatus =
        if (products.contains(productId)) ArchiveItem.PremiumStatus.Free
        else ArchiveItem.PremiumStatus.InAppPurchase(productId)

    /**
     * Branches are checked in order: plan restrictions take precedence over premiumOnly, and an
     * item with neither is free.
     */
    private fun mapAsSubscriptionAware(data: ArchiveItemDto, paywall: Paywall): ArchiveItem.PremiumStatus = when {
        // If restrictions exist but no plan survives filtering against the paywall, the item falls
        // back to Free rather than a locked status.
        data.hasPlanRestrictions() -> getRequiredSubscription
            .filterAvailablePlans(paywall, data)
            .takeIf { it.isNotEmpty() }
            ?.run(ArchiveItem.PremiumStatus::Subscription)
            ?: ArchiveItem.PremiumStatus.Free
        data.premiumOnly != null -> when (data.premiumOnly) {
            // A premium-only item is free once the paywall reports a purchased plan; otherwise it
            // gets the default subscription status.
            true -> when (paywall.hasPurchasedPlan()) {
                true -> ArchiveItem.PremiumStatus.Free
                false -> ArchiveItem.PremiumStatus.SubscriptionDefault()
            }
            false -> ArchiveItem.PremiumStatus.Free
        }
        else -> ArchiveItem.PremiumStatus.Free
    }
}
