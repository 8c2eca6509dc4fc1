package app.billing

import android.app.Activity
import io.reactivex.Observable

interface PurchaseLauncher {
    /**
     * Result arrives through the returned Observable as the purchased item at each stage.
     */
    fun purchase(activity: Activity, inAppProduct: InAppProduct): Observable<PurchasedItem<InAppProduct>>
}
