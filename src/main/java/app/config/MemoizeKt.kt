/*
 * Extensions to wrap a Single supplier in a cache and to clear that cache.
 */
package app.config

import io.reactivex.Single

fun <T: Any> (() -> Single<T>).memoize(): () -> Single<T> {
    return MemoizedSupplier(this)
}

fun <T: Any> (() -> Single<T>).invalidateMemoized() {
    (this as? InvalidatableSupplier<T>)?.invalidate()
}
