package app.ui;

import billing.VerifyPurchaseImpl;
import javax.inject.Provider;
import verification.VerifyPurchase;

public final class PlaylistModule implements Provider {
    /**
     * The module's result passes through ce.b_2.c before it is returned.
     */
    public static VerifyPurchase providePlaylist(PurchaseModule module, VerifyPurchaseImpl verifyPurchase) {
        return ce.b_2.c(module.provideVerifyPurchase(verifyPurchase));
    }
}
