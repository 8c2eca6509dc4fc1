/*
 * Keeps only PurchasesUpdateListenerError events, which purchaseUpdates turns into errors.
 */
package billing2

object PurchaseUpdateFilter : (BillingEvent) -> Boolean {
    override fun invoke(event: BillingEvent): Boolean =
        event is BillingEvent.PurchasesUpdateListenerError
}
