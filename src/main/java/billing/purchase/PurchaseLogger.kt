/*
 * Sends one purchase to the event logger: it builds the event from the SKU details, logs the
 * price, currency and bundle, records a fixed event name, then flushes.
 */
package billing.purchase

import app.analytics.EventLogger
import billing.purchase.PurchaseEvent.PurchaseEventFactory
import com.android.billingclient.api.SkuDetails
import javax.inject.Inject

class PurchaseLogger
@Inject constructor(private val facebookLogger: EventLogger, private val purchaseEventFactory: PurchaseEventFactory) {

    fun trackPurchase(skuDetails: SkuDetails) {
        purchaseEventFactory.create(skuDetails).apply {
            facebookLogger.logPurchase(this.price, this.currency, this.toBundle())
            // Logged for every purchase, whatever its type.
            facebookLogger.logEvent("Begin Subscription")
            facebookLogger.flush()
        }
    }

    enum class PurchaseType {
        PRODUCT, SUBSCRIPTION
    }
}
