/*
 * Static Dagger provider: PurchaseModule turns the result callback into a
 * PaywallNavigation.Factory, and a null return throws in checkNotNullFromProvides.
 */
package app.ui;

import dagger.internal.Preconditions;
import paywall.PaywallNavigation;

public final class SubscriptionModule {
    public static PaywallNavigation.Factory provideSubscription(PurchaseModule module, PaywallNavigation.ResultCallback callback) {
        return Preconditions.checkNotNullFromProvides(module.providePurchaseAction(callback));
    }
}
