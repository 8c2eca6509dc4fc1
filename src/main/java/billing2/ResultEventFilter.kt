package billing2

/**
 * Selects setup errors so pending calls can fail instead of waiting.
 */
object ResultEventFilter : (BillingState) -> Boolean {
    override fun invoke(event: BillingState): Boolean =
        event is BillingState.SetupErrorState
}
