/*
 * A Single-returning supplier whose cached result can be discarded.
 */
package app.config

import io.reactivex.Single

interface InvalidatableSupplier<T : Any> : () -> Single<T> {
    fun invalidate()
}
