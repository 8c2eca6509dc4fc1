/*
 * Supplies the bundled configuration asynchronously when invoked.
 */
package app.config

import io.reactivex.Single

interface BundledConfigurationSource {
    operator fun invoke(): Single<BundledConfiguration>
}
