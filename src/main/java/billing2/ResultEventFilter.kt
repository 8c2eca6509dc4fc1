/*
 * Keeps only SetupError events, which setupErrors turns into factory errors.
 */
package billing2

object ResultEventFilter : (BillingEvent) -> Boolean {
    override fun invoke(event: BillingEvent): Boolean =
        event is BillingEvent.SetupError
}
