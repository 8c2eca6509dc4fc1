/*
 * Logger that sends nothing anywhere and only writes each call and its arguments to Timber at
 * debug level; the factory uses it as the fallback and as a second sink beside the Facebook
 * logger.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency
import timber.log.Timber

object NoOpEventLogger : EventLogger {

    override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
        Timber.d("logPurchase(purchaseAmount=$purchaseAmount, currency=$currency, parameters=$parameters)")
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        Timber.d("logEvent(eventName=$eventName, parameters=$parameters)")
    }

    override fun flush() {
        Timber.d("flush()")
    }
}
