/*
 * Invokable interface whose operator invoke lets callers write provider() to get a Completable.
 */
package app.billing

import io.reactivex.Completable

interface CompletableProvider {
  operator fun invoke(): Completable
}
