// Stand-in for Google Play Billing (com.android.billingclient:billing), which talks to the Play Store
// app and is not served here: the parameter objects the app builds for billing calls.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skuType: String, val skusList: List<String>) {
    class Builder internal constructor() {
        private var skuType = ""
        private var skusList: List<String> = emptyList()

        fun setType(type: String): Builder = apply { skuType = type }
        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = ArrayList(skusList) }
        /**
         * Builds even when no type or list was set and keeps the defaults, unlike the library,
         * whose build throws when either is missing.
         */
        fun build(): SkuDetailsParams = SkuDetailsParams(skuType, skusList)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(
    val skuDetails: SkuDetails?,
    val subscriptionUpdateParams: SubscriptionUpdateParams?
) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var subscriptionUpdateParams: SubscriptionUpdateParams? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams): Builder =
            apply { subscriptionUpdateParams = params }
        /**
         * Builds with no SkuDetails set, unlike the library, whose build throws when none were
         * provided.
         */
        fun build(): BillingFlowParams = BillingFlowParams(skuDetails, subscriptionUpdateParams)
    }

    class SubscriptionUpdateParams private constructor(
        val oldSkuPurchaseToken: String?,
        val replaceSkusProrationMode: Int
    ) {
        class Builder internal constructor() {
            private var oldSkuPurchaseToken: String? = null
            private var replaceSkusProrationMode = 0

            fun setOldSkuPurchaseToken(token: String): Builder = apply { oldSkuPurchaseToken = token }
            fun setReplaceSkusProrationMode(mode: Int): Builder = apply { replaceSkusProrationMode = mode }
            fun build(): SubscriptionUpdateParams =
                SubscriptionUpdateParams(oldSkuPurchaseToken, replaceSkusProrationMode)
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }
        fun build(): ConsumeParams = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }
        fun build(): AcknowledgePurchaseParams = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
