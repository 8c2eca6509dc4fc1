/*
 * Static Dagger provider that hands the graph PurchaseModule's VerifyPurchase, built from the
 * remote verifier. A null result throws in checkNotNullFromProvides.
 */
package app.ui;

import app.billing2.VerifyPurchase;
import billing.RemotePurchaseVerifier;
import dagger.internal.Preconditions;

public final class PlaylistModule {
    public static VerifyPurchase providePlaylist(PurchaseModule module, RemotePurchaseVerifier verifyPurchase) {
        return Preconditions.checkNotNullFromProvides(module.provideVerifyPurchase(verifyPurchase));
    }
}
