/*
 * PurchaseState for a web purchase, holding only a cancellation flag that defaults to false.
 */
package app.billing

internal data class PurchasedOnWeb(val isCancelled: Boolean = false) :
  PurchaseState()
