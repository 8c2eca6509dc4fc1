package app.billing

import android.app.Activity

interface PurchaseLauncher {
    /**
     * Result arrives through the returned fe.o_2 wrapped in ResultWrapper.
     */
    fun launchPurchase(activity: Activity, product: InAppProduct): fe.o_2<ResultWrapper<InAppProduct>>
}
