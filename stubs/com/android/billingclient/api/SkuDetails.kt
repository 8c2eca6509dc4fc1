// Stand-in for Google Play Billing (com.android.billingclient:billing), which talks to the Play Store
// app and is not served here: a product's store listing, read from its JSON as the library does.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val price: String get() = json.optString("price")
    val priceAmountMicros: Long get() = json.optLong("price_amount_micros")
    val priceCurrencyCode: String get() = json.optString("price_currency_code")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")

    override fun equals(other: Any?): Boolean = other is SkuDetails && other.originalJson == originalJson
    override fun hashCode(): Int = originalJson.hashCode()
    override fun toString(): String = "SkuDetails: $originalJson"
}
