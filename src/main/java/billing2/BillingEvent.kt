/*
 * Events sent through the factory's event subject. Connection changes carry the client they
 * concern, failures carry the BillingResult, and purchase updates carry the non-null purchase
 * list.
 */
package billing2

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

sealed class BillingEvent {
  data class PurchasesUpdated(val purchases: List<Purchase>) : BillingEvent()
  data class Connected(val billingClient: BillingClient) : BillingEvent()
  data class Disconnected(val billingClient: BillingClient) : BillingEvent()
  data class SetupError(val billingResult: BillingResult) : BillingEvent()
  data class PurchasesUpdateListenerError(val billingResult: BillingResult) : BillingEvent()
}
