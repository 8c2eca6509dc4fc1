/*
 * Keeps only PurchasesUpdated events, which purchaseUpdates maps to purchase lists.
 */
package billing2

object PurchasesRestoredFilter : (BillingEvent) -> Boolean {
    override fun invoke(event: BillingEvent): Boolean =
        event is BillingEvent.PurchasesUpdated
}
