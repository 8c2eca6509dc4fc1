package app.ui;

import billing.PurchaseVerifyWorkScheduler;
import if_.a_2;
import verification.VerificationJob;

public final class ChannelModule implements a_2 {
    /**
     * The module's job passes through ce.b_2.c before it is returned.
     */
    public static VerificationJob provideChannel(PurchaseModule module, PurchaseVerifyWorkScheduler scheduler) {
        return ce.b_2.c(module.provideVerificationJob(scheduler));
    }
}
