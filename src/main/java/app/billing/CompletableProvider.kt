package app.billing

import fe.b_2

/**
 * Each invocation returns a completable from this provider.
 */
internal interface CompletableProvider {
  operator fun invoke(): b_2
}
