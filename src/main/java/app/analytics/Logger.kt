/*
 * Adapters between logger types: combine sends every call to two loggers, receiver first, and
 * fromAppEventsLogger exposes the Facebook AppEventsLogger through the EventLogger interface.
 */
package app.analytics

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency

/**
 * Both loggers get the same arguments, including the same Bundle object, and the second is called
 * only after the first returns without throwing.
 */
internal fun EventLogger.combine(loggerB: EventLogger): EventLogger {
    return object : EventLogger {

        override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
            this@combine.logPurchase(purchaseAmount, currency, parameters)
            loggerB.logPurchase(purchaseAmount, currency, parameters)
        }

        override fun logEvent(eventName: String, parameters: Bundle?) {
            this@combine.logEvent(eventName, parameters)
            loggerB.logEvent(eventName, parameters)
        }

        override fun flush() {
            this@combine.flush()
            loggerB.flush()
        }
    }
}

/**
 * Each method forwards its arguments unchanged to the AppEventsLogger method of the same name.
 */
internal fun AppEventsLogger.fromAppEventsLogger(): EventLogger {
    return object : EventLogger {

        override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
            this@fromAppEventsLogger.logPurchase(purchaseAmount, currency, parameters)
        }

        override fun logEvent(eventName: String, parameters: Bundle?) {
            this@fromAppEventsLogger.logEvent(eventName, parameters)
        }

        override fun flush() {
            this@fromAppEventsLogger.flush()
        }
    }
}
