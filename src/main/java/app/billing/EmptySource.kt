/*
 * Stateless singleton case of PurchaseState that carries no purchase data.
 */
package app.billing

internal object EmptySource : PurchaseState()
