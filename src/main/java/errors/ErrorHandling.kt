/*
 * Installs a global RxJava error handler, replacing any handler set earlier.
 */
package errors

import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

/**
 * Routes errors that RxJava cannot deliver to a subscriber to the app's handler.
 */
object ErrorHandling {
    fun setErrorHandler(handler: Consumer<Throwable>) {
        RxJavaPlugins.setErrorHandler(handler)
    }
}
