/*
 * Logs a throwable tagged with a class's canonical name and optional debug text; HTTP status and
 * I/O failures go to debug level only, everything else to error level and the crash logger.
 */
package uk.co.valroro.disciple.core.kernel.logger

import logging.CrashLogger
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import kotlin.reflect.KClass

fun KClass<*>.captureException(throwable: Throwable, debugData: String? = null) {
    val debugPosition = if (debugData.isNullOrEmpty()) "" else debugData
    val message = java.canonicalName + debugPosition
    // Status code and I/O failures are only logged; anything else is also reported
    when (throwable) {
        is HttpException, is IOException -> Timber.d(throwable, message)
        else -> {
            Timber.e(throwable, message)
            CrashLogger.logException(throwable)
        }
    }
}

/**
 * Needed because the extension also compiles to a static method with the same JVM signature.
 */
@JvmName("captureExceptionOf")
fun captureException(kClass: KClass<*>, throwable: Throwable, debugData: String? = null) =
    kClass.captureException(throwable, debugData)
