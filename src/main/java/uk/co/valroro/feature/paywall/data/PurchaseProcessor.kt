/*
 * Turns one billing purchase into a stream of PurchasedItem states for the given item. It emits
 * GOOGLE_PURCHASED at once, API_VERIFIED after verification completes, and GOOGLE_ACKNOWLEDGED
 * after acknowledgement completes. A verification job is scheduled on subscribe and cancelled only
 * on completion, so the job stays scheduled if the stream errors or is disposed. The purchase is
 * logged only after all three states are emitted.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.PurchasedItem
import app.billing.PurchasedItem.PurchaseStatus
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import billing.purchase.PurchaseLogger
import io.reactivex.Observable
import app.billing2.VerifyPurchase
import verification.VerifyPurchaseScheduler
import io.reactivex.Completable

class PurchaseProcessor(
        private val verifyPurchase: VerifyPurchase,
        private val verifyPurchaseJob: VerifyPurchaseScheduler,
        private val facebookEvents: PurchaseLogger
) {
    fun <Item : Any> processPurchase(
            item: Item,
            purchaseJobInput: VerifyPurchaseScheduler.Input,
            skuDetails: SkuDetails,
            purchase: Purchase,
            acknowledgePurchase: Completable
    ) : Observable<PurchasedItem<Item>> {
        // This is the base value that each emission copies, and every emission replaces its
        // API_VERIFIED status.
        val original: PurchasedItem<Item> = PurchasedItem(
                item = item,
                purchase = purchase,
                skuDetails = skuDetails,
                status = PurchaseStatus.API_VERIFIED
        )

        // concatWith keeps the order strict, so acknowledgement is subscribed only after
        // verification completes. A verification error ends the stream before anything is
        // acknowledged.
        return Observable.just(original.copy(status = PurchaseStatus.GOOGLE_PURCHASED))
                .concatWith(verifyPurchase.verify(purchase, skuDetails.type)
                        .toSingle { original.copy(status = PurchaseStatus.API_VERIFIED) }
                        .toObservable())
                .concatWith(acknowledgePurchase
                        .toSingle { original.copy(status = PurchaseStatus.GOOGLE_ACKNOWLEDGED) }
                        .toObservable())
                .doOnSubscribe { verifyPurchaseJob.schedule(purchaseJobInput) }
                .doOnComplete { verifyPurchaseJob.cancel(purchaseJobInput) }
                .doOnComplete { facebookEvents.trackPurchase(skuDetails) }
    }
}
