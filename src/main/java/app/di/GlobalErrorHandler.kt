/*
 * Takes a reported Throwable as an RxJava Consumer and unwraps an UndeliverableException to its
 * cause when it has one. It then passes the error to handleError, which ignores IOException and
 * InterruptedException and sends anything else to the current thread's uncaught exception handler
 * and then to Timber and Sentry.
 */
package app.di

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import timber.log.Timber
import java.io.IOException

object GlobalErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val cause = throwable.cause
        // Report the wrapped cause when there is one
        if (throwable is UndeliverableException) {
            if (cause == null) {
                handleError(throwable)
            } else {
                handleError(cause)
            }
        } else {
            handleError(throwable)
        }
    }

    private fun callUncaughtHandler(e: Throwable) {
        val currentThread = Thread.currentThread()
        currentThread.uncaughtExceptionHandler?.uncaughtException(currentThread, e)
    }

    private fun logError(e: Throwable) {
        Timber.e(e, "Captured error in the global error handler")
        Sentry.captureException(e)
    }

    private fun handleError(e: Throwable) {
        if (e !is IOException && e !is InterruptedException) {
            // The uncaught handler runs before logging, so if that handler ends the process, the
            // log and Sentry capture may not happen.
            callUncaughtHandler(e)
            logError(e)
        }
    }
}
