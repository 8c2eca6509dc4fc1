package billing2

import com.android.billingclient.api.Purchase

/**
 * Takes the purchase list from an update event without changing it.
 */
object PurchasesMapper : (BillingState.PurchasesUpdatedState) -> List<Purchase> {
    override fun invoke(event: BillingState.PurchasesUpdatedState): List<Purchase> =
        event.purchases
}
