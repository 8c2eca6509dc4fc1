/*
 * Pairs an item of any type with its Purchase and SkuDetails, plus one of three PurchaseStatus
 * values.
 */
package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

data class PurchasedItem<out T>(
  val item: T,
  val purchase: Purchase,
  val skuDetails: SkuDetails,
  val status: PurchaseStatus
) {

  enum class PurchaseStatus {
    GOOGLE_PURCHASED, API_VERIFIED, GOOGLE_ACKNOWLEDGED
  }
}
