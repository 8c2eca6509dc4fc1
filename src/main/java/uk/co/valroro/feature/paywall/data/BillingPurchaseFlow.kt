/*
 * Runs a one-time in-app purchase for a single product and hands the result to a
 * PurchaseProcessor. `purchase` builds an INAPP details query for the product id and creates one
 * wrapper from the factory. It looks up the details, launches the billing flow with them, and for
 * each emitted purchase builds a consume-or-acknowledge Completable. That Completable goes to
 * `processPurchase` along with the details and a VerifyPurchaseScheduler input. The one wrapper
 * instance is shared by every step and is closed from the returned Observable's lifecycle
 * callbacks.
 */
package uk.co.valroro.feature.paywall.data

import android.app.Activity
import app.billing.BillingClientWrapper
import app.billing.InAppProduct
import app.billing.PurchaseLauncher
import app.billing.PurchasedItem
import billing.findSkuDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.ConsumeParams
import io.reactivex.Completable
import io.reactivex.Observable
import verification.VerifyPurchaseScheduler

class BillingPurchaseFlow(
    private val billingClientFactory: BillingClientWrapper.Factory,
    private val processPurchase: PurchaseProcessor,
) : PurchaseLauncher {

    override fun purchase(
        activity: Activity,
        inAppProduct: InAppProduct,
    ): Observable<PurchasedItem<InAppProduct>> {
        val itemSKU = inAppProduct.id
        val skuDetailQuery = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP)
            .setSkusList(listOf(itemSKU))
            .build()
        // The verification input reuses the same SKU and INAPP type as the details query, plus the
        // product's consumable flag.
        val acknowledgedPurchaseParams =
            VerifyPurchaseScheduler.Input(itemSKU, BillingClient.SkuType.INAPP, inAppProduct.consumable)
        // Each call creates its own wrapper, which every later lambda captures, so it has to stay
        // open until the returned Observable stops.
        val connectedBillingClientWrapper = billingClientFactory.create()
        val purchasedItem = connectedBillingClientWrapper.querySkuDetails(skuDetailQuery)
            .findSkuDetails(itemSKU)
            .flatMapObservable { skuDetails ->
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                connectedBillingClientWrapper
                    .launchBillingFlow(activity, itemSKU, billingFlowParams)
                    .flatMapObservable {
                        // The Completable is only built here and passed on, not subscribed, so
                        // running it is left to processPurchase.
                        val notification = consumeOrAcknowledge(connectedBillingClientWrapper, inAppProduct, it)
                        processPurchase.processPurchase(
                            item = inAppProduct,
                            purchaseJobInput = acknowledgedPurchaseParams,
                            skuDetails = skuDetails,
                            purchase = it,
                            acknowledgePurchase = notification
                        )
                    }
            }
        // Closing is hooked to disposal, to errors and to termination, so the wrapper is released
        // however the chain stops.
        return purchasedItem.doOnDispose {
            connectedBillingClientWrapper.close()

        }.doFinally {
            connectedBillingClientWrapper.close()

        }.doOnError { connectedBillingClientWrapper.close() }
    }

    private fun consumeOrAcknowledge(
        connectedBillingClientWrapper: BillingClientWrapper,
        item: InAppProduct,
        purchase: Purchase,
    ): Completable {
        // Consumable products are consumed by purchase token so they can be bought again, and all
        // others are acknowledged.
        return if (item.consumable) {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            connectedBillingClientWrapper.fetchPurchaseToken(consumeParams).ignoreElement()
        } else {
            connectedBillingClientWrapper.acknowledgePurchase(purchase)
        }
    }
}
