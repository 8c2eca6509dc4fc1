package billing2

/**
 * Selects successful purchase updates carrying the purchase list to emit.
 */
object PurchasesRestoredFilter : (BillingState) -> Boolean {
    override fun invoke(event: BillingState): Boolean =
        event is BillingState.PurchasesUpdatedState
}
