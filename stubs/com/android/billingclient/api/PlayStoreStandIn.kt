// Stand-in for the Play Store behind Google Play Billing (com.android.billingclient:billing), which is
// not served here: what the stand-in BillingClient answers from. It starts empty (no products, no
// purchases). Nothing in the app calls the setters; only a test's own call can add a product or a
// purchase.
package com.android.billingclient.api

import org.json.JSONObject

object PlayStoreStandIn {
    private val products = mutableListOf<SkuDetails>()
    private val purchases = mutableMapOf<String, MutableList<Purchase>>()

    @JvmStatic
    @Synchronized
    fun addProduct(skuDetails: SkuDetails) {
        products.removeAll { it.sku == skuDetails.sku && it.type == skuDetails.type }
        products.add(skuDetails)
    }

    @JvmStatic
    @Synchronized
    fun setPurchases(skuType: String, list: List<Purchase>) {
        purchases[skuType] = list.toMutableList()
    }

    @JvmStatic
    @Synchronized
    fun reset() {
        products.clear()
        purchases.clear()
    }

    @Synchronized
    internal fun products(): List<SkuDetails> = products.toList()

    @Synchronized
    internal fun purchases(skuType: String): List<Purchase> = purchases[skuType].orEmpty().toList()

    @Synchronized
    internal fun consume(purchaseToken: String): Boolean =
        purchases.values.any { list -> list.removeAll { it.purchaseToken == purchaseToken } }

    @Synchronized
    internal fun acknowledge(purchaseToken: String): Boolean {
        for (list in purchases.values) {
            val index = list.indexOfFirst { it.purchaseToken == purchaseToken }
            if (index >= 0) {
                val json = JSONObject(list[index].originalJson).put("acknowledged", true)
                list[index] = Purchase(json.toString(), list[index].signature)
                return true
            }
        }
        return false
    }
}
