package app.billing

import app.billing.BillingException.ResponseCode
import fe.b_2
import fe.f_2
import fe.u_2
import fe.y_2

/**
 * Codes treated as recoverable; ITEM_*, USER_CANCELED and FATAL still propagate as errors.
 */
private val RECOVERABLE_ERRORS: Set<ResponseCode> = setOf(
    ResponseCode.BILLING_UNAVAILABLE,
    ResponseCode.DEVELOPER_ERROR,
    ResponseCode.FEATURE_NOT_SUPPORTED,
    ResponseCode.SERVICE_UNAVAILABLE)

/** Completes instead of failing on recoverable billing errors.  */
internal fun b_2.recoverCompletable(): b_2 {
  // Swaps a recoverable failure for a completed completable and re-emits every other error
  // unchanged.
  return t(object : (Throwable) -> f_2 {
    override fun invoke(throwable: Throwable): f_2 {
      return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
            throwable.code)) {
        b_2.g()
      } else {
        b_2.o(throwable)
      }
    }
  })
}

/** Recover billing errors where the default [Paywall] can be used.  */
internal fun PurchaseSupplier.recoverSingle(): u_2<Paywall> {
  // Calls invoke once; a recoverable failure yields a default Paywall instead of the error.
  return invoke()
      .w(object : (Throwable) -> y_2<out Paywall> {
        override fun invoke(throwable: Throwable): y_2<out Paywall> {
          return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
                throwable.code)) {
            u_2.t(Paywall())
          } else {
            // Errors that are not recoverable, including non-billing ones, reach the caller
            // unchanged.
            u_2.l(throwable)
          }
        }
      })
}
