/*
 * Common contract for event loggers: purchases, named events with optional parameter bundles, and
 * flushing.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

interface EventLogger {

    fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?)

    fun logEvent(eventName: String, parameters: Bundle? = null)

    fun flush()
}
