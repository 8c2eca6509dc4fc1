/*
 * Looks up the SKU details of a purchase through a fresh billing client and hands each result to
 * the purchase logger. The work is exposed as a Completable that closes the client when it ends.
 */
package billing.purchase

import app.billing.BillingClientWrapper
import app.billing.ClientCloseErrorAction
import app.billing.FunctionConsumer
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import javax.inject.Inject
import io.reactivex.Completable

class PurchaseTracker
@Inject constructor(private val facebookEvents: PurchaseLogger,
                    private val billingClientFactory: BillingClientWrapper.Factory) {

    fun fetchSkuDetails(purchase: Purchase, productType: String): Completable {
        // The client is created when this method is called, not on subscribe, so each call opens
        // its own client.
        return billingClientFactory.create().let { billingClient ->
            SkuDetailsParams.newBuilder()
                    .setType(productType)
                    .setSkusList(purchase.skus)
                    .build()
                    .let { params ->
                        billingClient.querySkuDetails(params)
                                .doOnSuccess {
                                    // A purchase with several SKUs logs one event per returned
                                    // detail.
                                    it.forEach { detail ->
                                        facebookEvents.trackPurchase(detail)
                                    }
                                }
                                .ignoreElement()
                                .doOnDispose { billingClient.close() }
                                .doOnComplete { billingClient.close() }
                                .doOnError(ClientCloseErrorAction(billingClient))
                    }
        }
    }
}
