package app.billing2

import com.android.billingclient.api.Purchase
import fe.b_2

interface VerifyPurchase {

    /**
     * Takes the purchase with a separate token string and returns b_2.
     */
    fun verify2(purchase: Purchase, token: String): b_2

}
