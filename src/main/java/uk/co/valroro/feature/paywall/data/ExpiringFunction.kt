package uk.co.valroro.feature.paywall.data

import java.util.concurrent.TimeUnit
import io.reactivex.Single as u_2

/**
 * Wraps this function so its result is reused until the given duration passes.
 */
fun <T> (() -> u_2<T>).withExpiry(duration: Long, timeUnit: TimeUnit): () -> u_2<T> {
    return ExpiringFunction(this, duration, timeUnit)
}
