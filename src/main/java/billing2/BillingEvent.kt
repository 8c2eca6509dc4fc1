package billing2

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.a_2
import com.android.billingclient.api.e_2

/**
 * Every client state change and purchase result flows through one stream of these events, so
 * consumers react in order.
 */
internal sealed class BillingEvent {
  data class PurchasesUpdated(val purchases: List<Purchase>) : BillingEvent()
  data class Connected(val billingClient: a_2) : BillingEvent()
  data class Disconnected(val billingClient: a_2) : BillingEvent()
  data class SetupError(val billingResult: e_2) : BillingEvent()
  data class PurchasesUpdateListenerError(val billingResult: e_2) : BillingEvent()
}
