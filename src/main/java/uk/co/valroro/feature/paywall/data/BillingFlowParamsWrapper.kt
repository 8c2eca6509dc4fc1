/*
 * Pairs finished billing flow params with the product id chosen for that flow.
 */
package uk.co.valroro.feature.paywall.data

import com.android.billingclient.api.BillingFlowParams

data class BillingFlowParamsWrapper(val params: BillingFlowParams, val productId: String)
