package app.ui;

import dagger.internal.Preconditions;
import paywall.PaywallNavigation;

public final class SubscriptionModule {
    /**
     * The module's factory is checked for null before it is returned.
     */
    public static PaywallNavigation.Factory provideSubscription(PurchaseModule module, PaywallNavigation.ResultCallback callback) {
        return Preconditions.checkNotNullFromProvides(module.providePurchaseAction(callback));
    }
}
