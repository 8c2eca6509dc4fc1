/*
 * Starts or resumes a subscription purchase for a paywall plan and returns the resulting purchase
 * states as a stream. It looks up the plan's subscription details on one billing client and checks
 * the subscriptions already owned for that product. An owned purchase goes straight to
 * PurchaseProcessor. Otherwise the billing flow is launched first, and its resulting purchase is
 * handed over. The client is created per call and lives as long as the returned stream.
 */
package uk.co.valroro.feature.paywall.data

import android.app.Activity
import app.billing.BillingClientWrapper
import app.billing.Paywall
import app.billing.PlanChangeLauncher
import app.billing.PurchasedItem
import billing.findSkuDetails
import com.android.billingclient.api.SkuDetailsParams
import verification.VerifyPurchaseScheduler
import io.reactivex.Observable

class BillingPurchaseFlow2(
    private val billingClientFactory: BillingClientWrapper.Factory,
    private val billingFlowParamsFactory: BillingFlowFactory,
    private val processPurchase: PurchaseProcessor
) : PlanChangeLauncher {

    override fun launchPlanChange(activity: Activity, plan: Paywall.Plan, paywall: Paywall): Observable<PurchasedItem<Paywall.Plan>> {
        // The same id and the "subs" type drive the details query, the owned-purchase query and
        // the verification job input, so all three refer to one product.
        val subscriptionId = plan.subscriptionId
        val skuParams = SkuDetailsParams.newBuilder()
            .setType("subs")
            .setSkusList(listOf(subscriptionId))
            .build()

        // One client serves the details query, the purchase query, the billing flow and the
        // acknowledgement, so it must stay open until the returned stream ends.
        val client = billingClientFactory.create()
        val purchaseJobInput = VerifyPurchaseScheduler.Input(subscriptionId, "subs")
        return client
            .querySkuDetails(skuParams)
            .findSkuDetails(subscriptionId)
            .flatMapObservable { skuDetails ->
                client
                    .queryPurchases(skuParams.skuType)
                    .flatMapObservable { purchases ->
                        purchases.find { it.skus.contains(skuDetails.sku) }
                            .let {
                                // A null match means this product is not owned yet, so the billing
                                // flow has to be launched.
                                if (it == null) {
                                    val currentPlan = paywall.currentPlan
                                    // With no current plan the params describe a fresh purchase;
                                    // otherwise the factory builds params that move the user from
                                    // currentPlan to plan.
                                    val billingFlowParams = if (currentPlan == null) {
                                        billingFlowParamsFactory.buildPurchaseParams(skuDetails)
                                    } else {
                                        billingFlowParamsFactory.buildUpdateParams(currentPlan, plan, skuDetails)
                                    }
                                    // The launched product id comes from the built params rather
                                    // than from subscriptionId.
                                    client
                                        .launchBillingFlow(
                                            activity = activity,
                                            sku = billingFlowParams.productId,
                                            params = billingFlowParams.params
                                        )
                                        .flatMapObservable { purchase ->
                                            processPurchase.processPurchase(
                                                plan,
                                                purchaseJobInput,
                                                skuDetails,
                                                purchase,
                                                client.acknowledgePurchase(purchase)
                                            )
                                        }
                                } else {
                                    // An owned purchase skips the billing flow but still goes
                                    // through verification and acknowledgement; for example, a
                                    // purchase made earlier but never acknowledged is finished
                                    // here.
                                    processPurchase.processPurchase(
                                        plan,
                                        purchaseJobInput,
                                        skuDetails,
                                        it,
                                        client.acknowledgePurchase(it)
                                    )
                                }
                            }
                    }
            }
            // release the billing client however the stream ends
            .doOnDispose { client.close() }
            .doOnComplete { client.close() }
            .doOnError { client.close() }
    }
}
