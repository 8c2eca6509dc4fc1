package uk.co.valroro.feature.paywall.data

import app.billing.PurchasedItem
import app.billing.PurchasedItem.PurchaseStatus
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import billing.purchase.PurchaseLogger
import io.reactivex.Completable
import io.reactivex.Observable
import verification.VerifyPurchase
import verification.VerifyPurchaseJob

class PurchaseProcessor(
        private val verifyPurchase: VerifyPurchase,
        private val verifyPurchaseJob: VerifyPurchaseJob,
        private val facebookEvents: PurchaseLogger
) {
    /**
     * Emits the item at each stage in turn: first as purchased by Google, then as verified by the
     * API, then as acknowledged.
     */
    fun <Item : Any> processPurchase(
            item: Item,
            purchaseJobInput: VerifyPurchaseJob.PurchaseJobInput,
            skuDetails: SkuDetails,
            purchase: Purchase,
            acknowledgePurchase: Completable
    ) : Observable<PurchasedItem<Item>> {
        // The API_VERIFIED status here is never emitted as is; each emission copies this value
        // with its own status.
        val original: PurchasedItem<Item> = PurchasedItem(
                item = item,
                purchase = purchase,
                details = skuDetails,
                status = PurchaseStatus.API_VERIFIED
        )

        // Acknowledgement only starts after verification completes, so an unverified purchase is
        // never acknowledged by this chain.
        return Observable.a0(original.copy(status = PurchaseStatus.GOOGLE_PURCHASED))
                .n(verifyPurchase.verify(purchase, skuDetails.type)
                        .A { original.copy(status = PurchaseStatus.API_VERIFIED) }
                        .F())
                .n(acknowledgePurchase
                        .A { original.copy(status = PurchaseStatus.GOOGLE_ACKNOWLEDGED) }
                        .F())
                .C { verifyPurchaseJob.start(purchaseJobInput) }
                .w { verifyPurchaseJob.enqueue(purchaseJobInput) }
                .w { facebookEvents.trackPurchase(skuDetails) }
    }
}
