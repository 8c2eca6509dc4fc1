/*
 * Error callback for SentryInitializer's subscription; logs the throwable through Timber.
 */
package app.di

import timber.log.Timber

internal object SentryErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable, "Can not init SentryConfig")
    }
}
