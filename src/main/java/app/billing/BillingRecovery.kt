package app.billing

import app.billing.BillingException.ResponseCode
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.Completable as b_2
import io.reactivex.CompletableSource as f_2
import io.reactivex.Single as u_2
import io.reactivex.SingleSource as y_2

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
  return onErrorResumeNext(object : (Throwable) -> CompletableSource {
    override fun invoke(throwable: Throwable): f_2 {
      return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
            throwable.code)) {
        Completable.complete()
      } else {
        Completable.error(throwable)
      }
    }
  })
}

/** Recover billing errors where the default [Paywall] can be used.  */
internal fun PurchaseSupplier.recoverSingle(): u_2<Paywall> {
  // Calls invoke once; a recoverable failure yields a default Paywall instead of the error.
  return invoke()
      .onErrorResumeNext(object : (Throwable) -> SingleSource<out Paywall> {
        override fun invoke(throwable: Throwable): y_2<out Paywall> {
          return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
                throwable.code)) {
            Single.just(Paywall())
          } else {
            // Errors that are not recoverable, including non-billing ones, reach the caller
            // unchanged.
            Single.error(throwable)
          }
        }
      })
}
