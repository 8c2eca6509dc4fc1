package app.ui;

import app.billing2.VerifyPurchase;
import billing.RemotePurchaseVerifier;
import dagger.internal.Preconditions;

public final class PlaylistModule {
    /**
     * The module's result is checked for null before it is returned.
     */
    public static VerifyPurchase providePlaylist(PurchaseModule module, RemotePurchaseVerifier verifyPurchase) {
        return Preconditions.checkNotNullFromProvides(module.provideVerifyPurchase(verifyPurchase));
    }
}
