/*
 * Exposes a PaywallCache as the PurchaseSupplier by returning the same instance.
 */
package app.ui

import app.billing.PurchaseSupplier
import uk.co.valroro.feature.paywall.data.PaywallCache

class PaywallProvidersModule {
    fun providePaywall(getPaywall: PaywallCache): PurchaseSupplier {
        return getPaywall
    }
}
