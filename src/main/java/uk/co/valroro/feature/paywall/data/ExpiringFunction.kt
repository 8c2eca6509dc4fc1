/*
 * Adds an extension that wraps a Single-returning supplier in an ExpiringFunction using the given
 * duration and unit.
 */
package uk.co.valroro.feature.paywall.data

import java.util.concurrent.TimeUnit
import io.reactivex.Single

fun <T> (() -> Single<T>).withExpiry(duration: Long, timeUnit: TimeUnit): () -> Single<T> {
    return ExpiringFunction(this, duration, timeUnit)
}
