package app.billing

/**
 * Purchase state from Android; the token is kept even when no acknowledgement is required. A
 * subscription that no longer renews counts as cancelled.
 */
internal data class PurchasedOnAndroid(val purchaseToken: String, val isAcknowledgeRequired: Boolean, val isCancelled: Boolean = false) :
  PurchaseState()
