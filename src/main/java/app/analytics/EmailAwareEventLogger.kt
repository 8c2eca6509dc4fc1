/*
 * Wraps another event logger so purchases and events carry the current email under the "email"
 * key, while flush passes straight through. Each call builds a bundle from bundleProvider, adds
 * the email when the provider has one, and merges it into the caller's parameters.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class EmailAwareEventLogger(
    private val delegate: EventLogger,
    private val emailProvider: EmailProvider) : EventLogger {

    /**
     * Factory for the email bundle, called once per logged call; by default it gives a new empty
     * Bundle each time.
     */
    var bundleProvider: () -> Bundle = { Bundle() }

    override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
        delegate.logPurchase(purchaseAmount, currency, parameters.withEmail())
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        delegate.logEvent(eventName, parameters.withEmail())
    }

    override fun flush() {
        delegate.flush()
    }

    // Copies the email bundle into the given parameters, or returns it alone when there are none.
    private fun Bundle?.withEmail(): Bundle {
        val emailBundle = bundleProvider().apply {
            emailProvider.getEmail()?.let { email ->
                putString(BundleEmail, email)
            }
        }
        // The caller's bundle is changed in place, so an "email" key already in it is overwritten.
        return this?.apply { putAll(emailBundle) } ?: emailBundle
    }

    companion object {

        private const val BundleEmail = "email"
    }
}
