/*
 * Supplies one asynchronous Boolean value when invoked.
 */
package app.config

import io.reactivex.Single

interface BooleanSource {
    operator fun invoke(): Single<Boolean>
}
