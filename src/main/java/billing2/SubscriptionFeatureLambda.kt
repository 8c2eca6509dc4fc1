/*
 * Reports whether isFeatureSupported("subscriptions") on the given client returns an OK result.
 */
package billing2

import com.android.billingclient.api.BillingClient

internal object SubscriptionFeatureLambda : (BillingClient) -> Boolean {
    override fun invoke(billingClient: BillingClient): Boolean =
        billingClient.isFeatureSupported("subscriptions").isOk
}
