/*
 * Outcome of a purchase dialog; only Error carries data, the thrown cause.
 */
package paywall2

sealed class PurchaseResult {
    object Cancelled : PurchaseResult()
    object Success : PurchaseResult()
    data class Error(val throwable: Throwable) : PurchaseResult()
}
