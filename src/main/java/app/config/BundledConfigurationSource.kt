package app.config

import fe.Single

/**
 * Supplies the bundled configuration asynchronously as a Single.
 */
interface BundledConfigurationSource {
    operator fun invoke(): Single<BundledConfiguration>
}
