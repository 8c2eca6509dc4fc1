/*
 * logException captures the throwable as an event. log only adds a breadcrumb, which is sent with
 * the next captured event.
 */
package logging

import io.sentry.Sentry

/**
 * The app's crash reporter: exceptions and breadcrumbs go to Sentry, which drops them until it is started.
 */
object CrashLogger {
    fun logException(throwable: Throwable) {
        Sentry.captureException(throwable)
    }

    fun log(message: String) {
        Sentry.addBreadcrumb(message)
    }
}
