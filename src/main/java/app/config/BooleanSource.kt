package app.config

import fe.Single

/**
 * Supplies one boolean asynchronously as a Single.
 */
interface BooleanSource {
    operator fun invoke(): Single<Boolean>
}
