/*
 * Builds the parameters that launch a Play Billing purchase or subscription change and pairs them
 * with a product id. A new purchase needs only the SKU details. An update also carries the current
 * plan's purchase token and a replacement mode chosen by comparing the two plans' period and
 * price. Builders come from the two supplier properties, which default to the library's newBuilder
 * methods.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.Paywall
import billing.getPurchaseToken

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

class BillingFlowFactory {

    private object BillingParamsBuilderSupplier : () -> BillingFlowParams.Builder {
        override fun invoke(): BillingFlowParams.Builder =
            BillingFlowParams.newBuilder()
    }

    private object SubscriptionBuilderSupplier : () -> BillingFlowParams.SubscriptionUpdateParams.Builder {
        override fun invoke(): BillingFlowParams.SubscriptionUpdateParams.Builder =
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
    }

    /**
     * This is mutable so that another builder source can be set, and each build call asks the
     * supplier for a fresh builder.
     */
    var paramsBuilderSupplier: () -> BillingFlowParams.Builder =
        BillingParamsBuilderSupplier

    var subscriptionBuilderSupplier: () -> BillingFlowParams.SubscriptionUpdateParams.Builder =
        SubscriptionBuilderSupplier

    fun buildPurchaseParams(product: SkuDetails): BillingFlowParamsWrapper =
        BillingFlowParamsWrapper(
            paramsBuilderSupplier()
                .setSkuDetails(product)
                .build(),
            product.sku
        )

    fun buildUpdateParams(currentPlan: Paywall.Plan, newPlan: Paywall.Plan, product: SkuDetails): BillingFlowParamsWrapper {
        // A change of period gives 5; otherwise the price decides. For example, going from 4990000
        // to 9990000 micros gives 2, equal prices give 3, and a lower new price gives 4.
        val replacementMode =
            if (newPlan.subscriptionPeriod != currentPlan.subscriptionPeriod) {
                5
            } else {
                if (newPlan.priceAmountMicros > currentPlan.priceAmountMicros) {
                    2
                } else if (newPlan.priceAmountMicros == currentPlan.priceAmountMicros) {
                    3
                } else {
                    4
                }
            }

        val params = subscriptionBuilderSupplier()
            .setOldSkuPurchaseToken(currentPlan.getPurchaseToken())
            .setReplaceSkusProrationMode(replacementMode)
            .build()

        val billingParams = paramsBuilderSupplier()
            .setSkuDetails(product)
            .setSubscriptionUpdateParams(params)
            .build()

        // Only mode 4 reports the current plan's id instead of the new plan's id.
        val planId = if (replacementMode == 4) {
            currentPlan.subscriptionId
        } else {
            newPlan.subscriptionId
        }

        return BillingFlowParamsWrapper(
            billingParams,
            planId
        )
    }
}
