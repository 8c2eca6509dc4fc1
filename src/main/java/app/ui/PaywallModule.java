/*
 * Static Dagger provider that returns the PurchaseSupplier that PaywallProvidersModule builds from
 * the cache. checkNotNullFromProvides throws if that result is null.
 */
package app.ui;

import dagger.internal.Preconditions;
import app.billing.PurchaseSupplier;
import uk.co.valroro.feature.paywall.data.PaywallCache;

public final class PaywallModule {
    public static PurchaseSupplier providePaywall(PaywallProvidersModule module, PaywallCache cache) {
        return Preconditions.checkNotNullFromProvides(module.providePaywall(cache));
    }
}
