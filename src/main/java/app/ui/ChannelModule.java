/*
 * Static Dagger provider that returns PurchaseModule's verification job built from the scheduler.
 * checkNotNullFromProvides throws if that job is null.
 */
package app.ui;

import billing.PurchaseVerifyWorkScheduler;
import dagger.internal.Preconditions;
import verification.VerifyPurchaseScheduler;

public final class ChannelModule {
    public static VerifyPurchaseScheduler provideChannel(PurchaseModule module, PurchaseVerifyWorkScheduler scheduler) {
        return Preconditions.checkNotNullFromProvides(module.provideVerificationJob(scheduler));
    }
}
