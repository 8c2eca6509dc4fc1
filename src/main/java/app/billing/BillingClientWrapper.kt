package app.billing

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.io.Closeable
import io.reactivex.Completable as b_2
import com.android.billingclient.api.BillingFlowParams as c_2
import com.android.billingclient.api.ConsumeParams as d_2
import com.android.billingclient.api.SkuDetailsParams as f_2
import io.reactivex.Single as u_2

interface BillingClientWrapper : Closeable {
  /**
   * The sku is passed separately from the params; the result emits the resulting purchase.
   */
  fun launchBillingFlow(
    activity: Activity,
    sku: String,
    params: c_2
  ): u_2<Purchase>

  fun querySkuDetails(paramsBuilder: f_2): u_2<List<SkuDetails>>

  /**
   * Type selects which purchases are queried; the result is a list, possibly empty.
   */
  fun queryPurchases(type: String): u_2<List<Purchase>>

  fun fetchPurchaseToken(
    paramsBuilder: d_2
  ): u_2<String>

  /**
   * Completes without a value, unlike the other calls, which emit a result.
   */
  fun acknowledgePurchase(purchase: Purchase): b_2

  fun consumePurchase(purchaseToken: String): u_2<Boolean>

  /**
   * Creates a fresh wrapper; the caller owns it and must close it.
   */
  interface Factory {
    fun create(): BillingClientWrapper
  }
}
