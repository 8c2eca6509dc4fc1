/*
 * Function type whose invoke returns a Single that emits a Paywall.
 */
package app.billing

import io.reactivex.Single

interface PurchaseSupplier : () -> Single<Paywall> {
  override fun invoke(): Single<Paywall>
}
