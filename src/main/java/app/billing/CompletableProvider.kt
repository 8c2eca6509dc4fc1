package app.billing

import io.reactivex.Completable as b_2

/**
 * Each invocation returns a completable from this provider.
 */
interface CompletableProvider {
  operator fun invoke(): b_2
}
