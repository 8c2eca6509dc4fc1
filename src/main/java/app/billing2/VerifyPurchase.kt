package app.billing2

import com.android.billingclient.api.Purchase
import io.reactivex.Completable

interface VerifyPurchase {

    /**
     * Takes the purchase with a separate token string and returns Completable.
     */
    fun verify2(purchase: Purchase, token: String): Completable

}
