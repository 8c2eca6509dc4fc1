package app.ui;

import javax.inject.Provider;
import app.billing.PurchaseSupplier;
import uk.co.valroro.feature.paywall.data.PaywallCache;

public final class PaywallModule implements Provider {
    /**
     * The module's supplier passes through ce.b_2.c before it is returned.
     */
    public static PurchaseSupplier providePaywall(PaywallProvidersModule module, PaywallCache cache) {
        return ce.b_2.c(module.providePurchaseSupplier(cache));
    }
}
