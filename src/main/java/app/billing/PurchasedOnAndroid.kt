package app.billing

/**
 * Purchase state from Android; the token is kept even when no acknowledgement is required.
 */
internal data class PurchasedOnAndroid(val purchaseToken: String, val isAcknowledgeRequired: Boolean) :
  PurchaseState()
