/*
 * Caches the first successful value of a Single supplier and replays it until invalidate clears
 * it. Errors are not stored, so a failed load is retried on the next subscription.
 */
package app.config

import io.reactivex.Single
import java.util.concurrent.atomic.AtomicReference

class MemoizedSupplier<T: Any>(private val originalSource: () -> Single<T>) : InvalidatableSupplier<T> {
    private val cache = AtomicReference<T>()

    /**
     * Deferring checks the cache at subscribe time, not call time, so invalidate also affects
     * Singles created earlier.
     */
    override fun invoke(): Single<T> = Single.defer { loadCached() }

    override fun invalidate() {
        cache.set(null)
    }

    private fun loadCached(): Single<T> {
        val cached = cache.get()
        return if (cached == null) {
            originalSource()
                    .doOnSuccess(CacheSetter(this))
        } else {
            Single.just(cached)
        }
    }

    class CacheSetter<T: Any> constructor(private val parent: MemoizedSupplier<T>) : (T) -> Unit {
        override fun invoke(value: T) {
            parent.cache.set(value)
        }
    }
}
