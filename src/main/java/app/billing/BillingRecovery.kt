package app.billing

import app.billing.BillingException.ResponseCode
import io.reactivex.Completable
import fe.f_2
import io.reactivex.Single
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
internal fun Completable.recoverCompletable(): Completable {
  // Swaps a recoverable failure for a completed completable and re-emits every other error
  // unchanged.
  return t(object : (Throwable) -> f_2 {
    override fun invoke(throwable: Throwable): f_2 {
      return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
            throwable.code)) {
        Completable.g()
      } else {
        Completable.o(throwable)
      }
    }
  })
}

/** Recover billing errors where the default [Paywall] can be used.  */
internal fun PurchaseSupplier.recoverSingle(): Single<Paywall> {
  // Calls invoke once; a recoverable failure yields a default Paywall instead of the error.
  return invoke()
      .w(object : (Throwable) -> y_2<out Paywall> {
        override fun invoke(throwable: Throwable): y_2<out Paywall> {
          return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
                throwable.code)) {
            Single.t(Paywall())
          } else {
            // Errors that are not recoverable, including non-billing ones, reach the caller
            // unchanged.
            Single.l(throwable)
          }
        }
      })
}
