package logging

/**
 * Sends the error to the crash reporter.
 */
fun Throwable.record() = CrashLogger.logException(this)
