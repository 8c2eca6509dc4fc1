// Stand-in for Google Play Billing (com.android.billingclient:billing), which talks to the Play Store
// app and is not served here. The client connects at once and answers as a store where this user
// has paid for nothing: it lists no purchases, its product queries return only the products given to
// PlayStoreStandIn (none by default), and a billing flow ends as cancelled by the user, never in a
// purchase. Only a test's own call to PlayStoreStandIn.setPurchases can make a purchase exist.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        /**
         * Builds with no checks at all in this stub, unlike the library, whose build throws when
         * no listener was set or enablePendingPurchases was not called.
         */
        fun build(): BillingClient = BillingClient(listener)
    }

    var connectionState: Int = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    fun startConnection(listener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    /**
     * Answers OK for any feature string while connected, unlike the library, which checks the
     * named feature and can answer FEATURE_NOT_SUPPORTED.
     */
    fun isFeatureSupported(feature: String): BillingResult =
        if (isReady) result(BillingResponseCode.OK) else result(BillingResponseCode.SERVICE_DISCONNECTED)

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) return listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null)
        val found = PlayStoreStandIn.products()
            .filter { it.type == params.skuType && params.skusList.contains(it.sku) }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        if (!isReady) return listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), emptyList())
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), PlayStoreStandIn.purchases(skuType))
    }

    /** No store UI exists here: the flow ends as if the user closed it without buying. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED)
        // The listener given to setListener is never called here, unlike the library, which
        // returns OK once the flow opens and reports the cancel to onPurchasesUpdated.
        return result(BillingResponseCode.USER_CANCELED, "No Play Store here; the purchase was not made")
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        if (!isReady) return listener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken)
        val code = if (PlayStoreStandIn.consume(params.purchaseToken)) BillingResponseCode.OK
        else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(result(code), params.purchaseToken)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        if (!isReady) return listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED))
        val code = if (PlayStoreStandIn.acknowledge(params.purchaseToken)) BillingResponseCode.OK
        else BillingResponseCode.ITEM_NOT_OWNED
        listener.onAcknowledgePurchaseResponse(result(code))
    }

    private fun result(code: Int, message: String = ""): BillingResult =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
