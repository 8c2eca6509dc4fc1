/*
 * Gson-serialized body for purchase verification, with snake_case JSON names; RequestBodyMapper
 * fills product_id or subscription_id according to the product type.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.annotations.SerializedName

class VerifyPurchaseRequest(
        @field:SerializedName("package_name") private val packageName: String,
        @field:SerializedName("subscription_id") private val subscriptionId: String? = null,
        @field:SerializedName("product_id") private val productId: String? = null,
        @field:SerializedName("token") private val token: String
) {
    class RequestBodyMapper {
        /**
         * Skus are joined with the default ", " separator, so ["a","b"] becomes "a, b"; any
         * product type other than INAPP or SUBS throws UnsupportedOperationException.
         */
        fun fromPurchase(purchase: Purchase, productType: String): VerifyPurchaseRequest = when (productType) {
            BillingClient.SkuType.INAPP -> VerifyPurchaseRequest(
                    packageName = purchase.packageName,
                    productId = purchase.skus.joinToString(),
                    token = purchase.purchaseToken
            )
            // Subscriptions put the joined skus in subscription_id and leave product_id null.
            BillingClient.SkuType.SUBS -> {
                VerifyPurchaseRequest(
                        packageName = purchase.packageName,
                        subscriptionId = purchase.skus.joinToString(),
                        token = purchase.purchaseToken
                )
            }
            else -> throw UnsupportedOperationException("Can not map productType=$productType to request body")
        }
    }
}
