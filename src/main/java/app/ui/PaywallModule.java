package app.ui;

import dagger.internal.Preconditions;
import app.billing.PurchaseSupplier;
import uk.co.valroro.feature.paywall.data.PaywallCache;

public final class PaywallModule {
    /**
     * The module's supplier is checked for null before it is returned.
     */
    public static PurchaseSupplier providePaywall(PaywallProvidersModule module, PaywallCache cache) {
        return Preconditions.checkNotNullFromProvides(module.providePaywall(cache));
    }
}
