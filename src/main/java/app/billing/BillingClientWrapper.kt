/*
 * Exposes billing operations as RxJava types: the purchase flow, SKU-detail and purchase queries,
 * fetching a token, acknowledging a purchase and consuming one. Since the interface is Closeable,
 * an instance is released with close(), which is all the ClientClose helpers do when invoked.
 * Factory.create supplies instances.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.io.Closeable
import io.reactivex.Completable
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Single

interface BillingClientWrapper : Closeable {
  fun launchBillingFlow(
    activity: Activity,
    sku: String,
    params: BillingFlowParams
  ): Single<Purchase>

  fun querySkuDetails(paramsBuilder: SkuDetailsParams): Single<List<SkuDetails>>

  fun queryPurchases(type: String): Single<List<Purchase>>

  fun fetchPurchaseToken(
    paramsBuilder: ConsumeParams
  ): Single<String>

  fun acknowledgePurchase(purchase: Purchase): Completable

  fun consumePurchase(purchaseToken: String): Single<Boolean>

  interface Factory {
    fun create(): BillingClientWrapper
  }
}
