/*
 * Extracts the purchase list from a PurchasesUpdated event for purchaseUpdates.
 */
package billing2

import com.android.billingclient.api.Purchase

object PurchasesMapper : (BillingEvent.PurchasesUpdated) -> List<Purchase> {
    override fun invoke(event: BillingEvent.PurchasesUpdated): List<Purchase> =
        event.purchases
}
