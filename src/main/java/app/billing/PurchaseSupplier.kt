package app.billing

import io.reactivex.Single
import io.reactivex.Single as u_2

/**
 * Redeclares invoke so implementers produce the paywall on each call.
 */
interface PurchaseSupplier : () -> Single<Paywall> {
  override fun invoke(): u_2<Paywall>
}
