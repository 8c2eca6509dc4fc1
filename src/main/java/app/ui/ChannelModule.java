package app.ui;

import billing.PurchaseVerifyWorkScheduler;
import javax.inject.Provider;
import verification.VerificationJob;

public final class ChannelModule implements Provider {
    /**
     * The module's job passes through ce.b_2.c before it is returned.
     */
    public static VerificationJob provideChannel(PurchaseModule module, PurchaseVerifyWorkScheduler scheduler) {
        return ce.b_2.c(module.provideVerificationJob(scheduler));
    }
}
