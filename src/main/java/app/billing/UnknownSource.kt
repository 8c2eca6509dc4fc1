/*
 * Stateless singleton case of PurchaseState with no token or cancellation flag.
 */
package app.billing

internal object UnknownSource : PurchaseState()
