package app.ui;

import billing.VerifyPurchaseImpl;
import if_.a_2;
import verification.VerifyPurchase;

public final class PlaylistModule implements a_2 {
    /**
     * The module's result passes through ce.b_2.c before it is returned.
     */
    public static VerifyPurchase providePlaylist(PurchaseModule module, VerifyPurchaseImpl verifyPurchase) {
        return ce.b_2.c(module.provideVerifyPurchase(verifyPurchase));
    }
}
