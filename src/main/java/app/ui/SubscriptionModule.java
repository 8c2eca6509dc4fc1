package app.ui;

import if_.a_2;
import paywall.PaywallNavigation;

public final class SubscriptionModule implements a_2 {
    /**
     * The module's factory passes through ce.b_2.c before it is returned.
     */
    public static PaywallNavigation.Factory provideSubscription(PurchaseModule module, PaywallNavigation.ResultCallback callback) {
        return ce.b_2.c(module.providePurchaseAction(callback));
    }
}
