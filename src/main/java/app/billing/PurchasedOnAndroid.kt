package app.billing

/**
 * Purchase state from Android; the token is kept even when cancelled is true.
 */
internal data class PurchasedOnAndroid(val purchaseToken: String, val cancelled: Boolean) :
  PurchaseState()
