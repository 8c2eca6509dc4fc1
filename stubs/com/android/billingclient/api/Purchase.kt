// Stand-in for Google Play Billing (com.android.billingclient:billing), which talks to the Play Store
// app and is not served here: a purchase, read from its JSON as the library does.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val orderId: String? get() = json.optString("orderId").takeIf { it.isNotEmpty() }
    val packageName: String get() = json.optString("packageName")
    val purchaseToken: String get() = json.optString("token", json.optString("purchaseToken"))
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")
    val quantity: Int get() = json.optInt("quantity", 1)

    /** 1 is PURCHASED and 2 PENDING, as PurchaseState says; 0 is UNSPECIFIED_STATE. */
    val purchaseState: Int
        get() = when (json.optInt("purchaseState", 1)) {
            4 -> PurchaseState.PENDING
            else -> PurchaseState.PURCHASED
        }

    val skus: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            json.optJSONArray("productIds")?.let { array ->
                for (i in 0 until array.length()) list.add(array.optString(i))
            }
            if (list.isEmpty() && json.has("productId")) list.add(json.optString("productId"))
            return list
        }

    /** The product ids of this purchase, as library 5 names them. */
    val products: List<String> get() = skus

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    override fun equals(other: Any?): Boolean =
        other is Purchase && other.originalJson == originalJson && other.signature == signature
    override fun hashCode(): Int = originalJson.hashCode()
    override fun toString(): String = "Purchase. Json: $originalJson"
}
