package billing2

/**
 * Selects purchase-update listener errors so they can become stream errors.
 */
object PurchaseUpdateFilter : (BillingState) -> Boolean {
    override fun invoke(event: BillingState): Boolean =
        event is BillingState.PurchasesUpdateListenerErrorState
}
