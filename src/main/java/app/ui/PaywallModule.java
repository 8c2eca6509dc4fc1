package app.ui;

import if_.a_2;
import app.billing.PurchaseSupplier;
import uk.co.valroro.feature.paywall.data.PaywallCache;

public final class PaywallModule implements a_2 {
    /**
     * The module's supplier passes through ce.b_2.c before it is returned.
     */
    public static PurchaseSupplier providePaywall(PaywallProvidersModule module, PaywallCache cache) {
        return ce.b_2.c(module.providePurchaseSupplier(cache));
    }
}
