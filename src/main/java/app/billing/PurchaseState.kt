/*
 * Sealed base for purchase states that plans check by type.
 */
package app.billing

sealed class PurchaseState
