package app.billing2

import com.android.billingclient.api.Purchase
import io.reactivex.Completable

interface VerifyPurchase {

    /**
     * Takes the purchase with its product type ("inapp" or "subs") and returns Completable.
     */
    fun verify(purchase: Purchase, productType: String): Completable

}
