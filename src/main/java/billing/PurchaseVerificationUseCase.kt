/*
 * Queries subscription purchases through a newly created billing client and keeps only those whose
 * package name matches this app's. For each purchase it verifies, then acknowledges, then sends
 * the analytics event, in that order. The billing client is closed when the chain completes, fails
 * or is disposed.
 */
package billing

import billing.purchase.PurchaseTracker as SendFacebookPurchaseEvent
import android.app.Application
import app.billing.BillingClientWrapper
import app.billing.CompletableProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.Completable
import io.reactivex.Observable
import app.billing2.VerifyPurchase

class PurchaseVerificationUseCase(
        private val application: Application,
        private val verifyPurchase: VerifyPurchase,
        private val billingClientFactory: BillingClientWrapper.Factory,
        private val sendFacebookPurchaseEvent: SendFacebookPurchaseEvent
) : CompletableProvider {
    override operator fun invoke(): Completable {
        // The client is created when invoke is called, not on subscription, and is closed by the
        // hooks below.
        val billingClient = billingClientFactory.create()

        return billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                .flatMapCompletable { skuList ->
                    buildVerificationResult(skuList.filter { it.packageName == application.packageName }, billingClient)
                }
                // Release the billing client however the chain ends
                .doOnDispose { billingClient.close() }
                .doOnComplete { billingClient.close() }
                .doOnError { billingClient.close() }
    }

    /**
     * Purchases are handled concurrently through flatMapCompletable; if any purchase fails, the
     * whole Completable fails. An empty list completes at once.
     */
    private fun buildVerificationResult(skuList: List<Purchase>, billingClient: BillingClientWrapper): Completable =
            Observable.fromArray(*skuList.toTypedArray())
                    .flatMapCompletable {
                        // Built here but, through andThen, subscribed only after verify completes,
                        // so a failed verification skips acknowledgement and the analytics event.
                        val acknowledge = billingClient.acknowledgePurchase(it)
                        val analyticsEvent = sendFacebookPurchaseEvent.fetchSkuDetails(it, BillingClient.SkuType.SUBS)
                        verifyPurchase.verify(it, BillingClient.SkuType.SUBS)
                                .andThen(acknowledge)
                                .andThen(analyticsEvent)
                    }
}
