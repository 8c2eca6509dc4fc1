/*
 * Works out the subscription plans that the mapper keeps available for livestreaming. The
 * configuration is loaded first. Then the paywall is obtained through recoverSingle. The paywall
 * and the livestream restriction are handed to filterAvailablePlans, whose list becomes the
 * result.
 */
package uk.co.valroro.domain.livechat.data

import app.billing.PurchaseSupplier
import app.billing.SubscriptionPlan
import app.billing.recoverSingle
import io.reactivex.Single
import uk.co.valroro.feature.configuration.data.GetConfiguration
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

class GetLiveStreamRequiredSubscription(
    private val getConfiguration: GetConfiguration,
    private val getPaywall: PurchaseSupplier,
    private val getRequiredSubscription: SubscriptionPlanMapper,
) {

    operator fun invoke(): Single<List<SubscriptionPlan>> {
        // flatMap makes the steps run in order: the paywall is requested only after the
        // configuration emits. A configuration error fails the returned Single without touching
        // the paywall.
        return getConfiguration()
            .flatMap { config ->
                getPaywall
                    .recoverSingle()
                    .map { paywall ->
                        // Fall back to the default restriction when the configuration has none
                        val restrictions = config.livestream
                            ?: PlanRestrictionProvider.NoPlanRestrictions
                        // The mapper's list is returned unchanged, so an empty list passes
                        // straight through to subscribers.
                        getRequiredSubscription.filterAvailablePlans(
                            paywall,
                            restrictions
                        )
                    }
            }
    }
}
