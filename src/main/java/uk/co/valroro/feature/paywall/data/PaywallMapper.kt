/*
 * Builds the Paywall model from the backend DTO, Play SkuDetails, startup data and current Play
 * purchases. Each plan DTO is matched to SkuDetails by Android subscription id and package name.
 * It is then given a purchase state (a Play purchase first, then an owned web subscription, else
 * UnknownSource) and turned into a Paywall.Plan by PlanMapper. The flat plan list goes through
 * applyIntroEligibility and then groupByProduct, in that order. The result is wrapped with the
 * heading, the encoded description, the footer and separately mapped subscription plans.
 */
package uk.co.valroro.feature.paywall.data

import android.app.Application
import app.billing.EmptySource
import app.billing.Paywall
import app.billing.PurchaseState
import app.billing.PurchasedOnAndroid
import app.billing.PurchasedOnWeb
import app.billing.UnknownSource
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.ui.StringIds
import app.startup.StartupDto
import java.time.Period
import java.time.format.DateTimeParseException

class PaywallMapper(
    private val application: Application,
    private val base64Encoder: Base64Encoder,
    private val planMapper: PlanMapper,
    private val subscriptionPlanDtoMapper: SubscriptionPlanMapper2
) {

    fun mapPaywallData(
        dto: PaywallDto,
        skuList: List<SkuDetails>,
        startupDto: StartupDto,
        purchases: List<Purchase>
    ): Paywall {
        val ownedWebSubscriptions = startupDto.ownedSubscriptions.orEmpty().filterNotNull()
        // associateBy keeps the last SkuDetails when two share a sku.
        val skuDetailsMap = skuList.associateBy { it.sku }

        val ownedWebSubscriptionIds = ownedWebSubscriptions.mapNotNull { it.subscriptionName }
        // One purchase can cover several skus, so each sku maps to its purchase; a sku in two
        // purchases keeps the later one.
        val purchaseMap = purchases.flatMap { purchase ->
            purchase.skus.map {
                it to purchase
            }
        }.toMap(LinkedHashMap())
        return dto.plans.orEmpty().filterNotNull().map { planDto ->
            matchSkuDetails(planDto, skuDetailsMap).mapNotNull { skuDetails ->
                val webSubscription = startupDto.findOwnedWebSubscription(planDto.name.orEmpty())
                val purchase = purchaseMap[skuDetails.sku]
                // A Play purchase wins over a web subscription, so a sku bought on both is
                // reported as PurchasedOnAndroid.
                val purchaseState = when {
                    purchase != null -> {
                        // Both flags are negations: an unacknowledged purchase needs
                        // acknowledging, and one that no longer auto-renews counts as cancelled.
                        PurchasedOnAndroid(
                            purchaseToken = purchase.purchaseToken,
                            isAcknowledgeRequired = !purchase.isAcknowledged,
                            isCancelled = !purchase.isAutoRenewing
                        )
                    }
                    webSubscription != null -> PurchasedOnWeb(!webSubscription.isActive)
                    else -> UnknownSource
                }
                // createPlan can return null, and mapNotNull drops those skus.
                planMapper.createPlan(planDto, skuDetails, purchaseState)
            }
        }.flatten().applyIntroEligibility(ownedWebSubscriptionIds).groupByProduct().let {
            val description = dto.paywallDescription?.let { base64Encoder.encode(it) }
            // Subscription plans are mapped from all plan DTOs, independent of sku matching or
            // PlanMapper's filtering.
            val subscriptions = dto.plans.orEmpty().filterNotNull()
                .mapNotNull { subscriptionPlanDtoMapper.mapToPlan(it) }

            Paywall(
                heading = dto.paywallHeading,
                descriptionBase64 = description,
                footer = dto.paywallAndroidDetails,
                plans = it,
                subscriptionPlans = subscriptions
            )
        }
    }

    private fun matchSkuDetails(dto: SubscriptionPlanDto, skuDetailsMap: Map<String, SkuDetails>): List<SkuDetails> {
        return dto.androidSubscriptions.orEmpty().filterNotNull().mapNotNull { androidProductDto ->
            val subscriptionId = androidProductDto.subscriptionId.orEmpty()
            // An entry is dropped when its package name differs from the app's, even if its id is
            // in the map, and also when the id has no SkuDetails.
            val packageNameMatches = androidProductDto.packageName == application.packageName
            skuDetailsMap[subscriptionId].takeIf { packageNameMatches }
        }
    }

    // Plans of an unknown source that are owned on the web, with no purchased plan
    // of the same name, are marked as EmptySource.
    private fun List<Paywall.Plan>.applyIntroEligibility(
        ownedWebSubscriptionIds: List<String>
    ) = fold(LinkedHashMap<String, MutableList<Paywall.Plan>>()) { a, p ->
        val purchased = a[p.name]
        // The fold collects only purchased plans, keyed by name, for the lookup below.
        if (p.isPurchased) {
            if (purchased == null) {
                a[p.name] = mutableListOf(p)
            } else {
                purchased.add(p)
            }
        }
        a
    }.let { purchasePlansByName ->
        map {
            if (it.purchaseState is UnknownSource) {
                val owned = ownedWebSubscriptionIds.contains(it.name)
                // Example: an UnknownSource plan "pro" whose name is in the web ids, with no
                // purchased "pro" plan, becomes EmptySource; if any "pro" plan is purchased, it
                // stays UnknownSource.
                val ownedAsIntro = purchasePlansByName[it.name].orEmpty().isEmpty()
                val newPurchaseState = if (owned && ownedAsIntro) EmptySource else it.purchaseState
                it.copy(purchaseState = newPurchaseState)
            } else {
                it
            }
        }
    }

    // Products with no plan purchased on Android lose their manage subscription link.
    private fun List<Paywall.Plan>.groupByProduct(): List<Paywall.Plan> {
        // groupBy keeps names in first-seen order, so plans end up reordered by name: [A1, B1, A2]
        // becomes [A1, A2, B1].
        return groupBy { plan ->
            plan.name
        }.map { (_, plans) ->
            if (plans.find { it.purchaseState is PurchasedOnAndroid } != null) {
                plans
            } else {
                // If no plan of a name is PurchasedOnAndroid, even the generic link set by
                // createPlan is cleared.
                plans.map { it.copy(manageSubscriptionUrl = null) }
            }
        }.flatten()
    }

    class PlanMapper(
        private val application: Application,
        private val base64Encoder: Base64Encoder,
    ) {

        fun createPlan(
            dto: SubscriptionPlanDto,
            skuDetails: SkuDetails,
            purchaseState: PurchaseState
        ): Paywall.Plan? {
            // A blank or missing name drops the plan, while a blank title or cta falls back to a
            // default string.
            val name = dto.name.takeIf { !it.isNullOrBlank() } ?: return null
            val title = dto.title.takeIf { !it.isNullOrBlank() }
                ?: application.getString(StringIds.defaultTitle)
            val cta = dto.cta.takeIf { !it.isNullOrBlank() }
                ?: application.getString(StringIds.defaultCta)

            // The period is an ISO-8601 string, e.g. "P1M" parses to Period.ofMonths(1);
            // unparsable text also drops the plan.
            val billingPeriod = skuDetails.subscriptionPeriod.takeIf { it.isNotBlank() } ?: return null
            val period = try {
                Period.parse(billingPeriod)
            } catch (e: DateTimeParseException) {
                null
            } ?: return null
            // Period equality compares fields, so "P12M" (twelve months) is not equal to
            // Period.ofYears(1) and is rejected.
            if (!SUPPORTED_PERIODS.contains(period)) {
                return null
            }
            // The link carries the sku and package only for a Play purchase; every other state
            // gets the general subscriptions page.
            return Paywall.Plan(
                name = name,
                subscriptionId = skuDetails.sku,
                subscriptionPeriod = period,
                price = skuDetails.price,
                priceAmountMicros = skuDetails.priceAmountMicros,
                cta = cta,
                manageSubscriptionUrl = if (purchaseState is PurchasedOnAndroid) {
                    "https://play.google.com/store/account/subscriptions?sku=" +
                        "${skuDetails.sku}&package=${application.packageName}"
                } else {
                    "https://play.google.com/store/account/subscriptions"
                },
                title = title,
                descriptionBase64 = dto.description?.let { base64Encoder.encode(it) },
                iconUrl = dto.iconUrl?.original,
                purchaseState = purchaseState
            )
        }
    }

    companion object {
        /**
         * Only monthly and yearly periods are listed, and createPlan still uses this set.
         */
        @Deprecated("")
        val SUPPORTED_PERIODS = setOf(Period.ofMonths(1), Period.ofYears(1))
    }
}
