/*
 * Turns chosen billing failures into success: a Completable just completes, and a
 * PurchaseSupplier's Single emits a default Paywall. Both checks use the same set of codes. Any
 * other error passes through unchanged, including throwables that are not BillingException.
 */
package app.billing

import app.billing.BillingException.ResponseCode
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource

/**
 * The codes treated as recoverable; ITEM_ALREADY_OWNED, ITEM_NOT_OWNED, ITEM_UNAVAILABLE,
 * USER_CANCELED and FATAL still fail.
 */
private val RECOVERABLE_ERRORS: Set<ResponseCode> = setOf(
    ResponseCode.BILLING_UNAVAILABLE,
    ResponseCode.DEVELOPER_ERROR,
    ResponseCode.FEATURE_NOT_SUPPORTED,
    ResponseCode.SERVICE_UNAVAILABLE)

/** Completes instead of failing on recoverable billing errors.  */
internal fun Completable.recoverCompletable(): Completable {
  return onErrorResumeNext(object : (Throwable) -> CompletableSource {
    override fun invoke(throwable: Throwable): CompletableSource {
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
internal fun PurchaseSupplier.recoverSingle(): Single<Paywall> {
  // invoke() runs eagerly, so only errors emitted by the returned Single are recovered; an
  // exception thrown by invoke itself propagates to the caller.
  return invoke()
      .onErrorResumeNext(object : (Throwable) -> SingleSource<out Paywall> {
        override fun invoke(throwable: Throwable): SingleSource<out Paywall> {
          return if (throwable is BillingException && RECOVERABLE_ERRORS.contains(
                throwable.code)) {
            Single.just(Paywall())
          } else {
            Single.error(throwable)
          }
        }
      })
}
