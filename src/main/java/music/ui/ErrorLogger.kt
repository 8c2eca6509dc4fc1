/*
 * Rx error callback that prints the throwable's stack trace.
 */
package music.ui

class ErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
