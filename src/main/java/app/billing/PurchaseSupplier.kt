package app.billing

import fe.u_2

/**
 * Redeclares invoke so implementers produce the paywall on each call.
 */
internal interface PurchaseSupplier : () -> u_2<Paywall> {
  override fun invoke(): u_2<Paywall>
}
