package app.ui;

import javax.inject.Provider;
import paywall.PaywallNavigation;

public final class SubscriptionModule implements Provider {
    /**
     * The module's factory passes through ce.b_2.c before it is returned.
     */
    public static PaywallNavigation.Factory provideSubscription(PurchaseModule module, PaywallNavigation.ResultCallback callback) {
        return ce.b_2.c(module.providePurchaseAction(callback));
    }
}
