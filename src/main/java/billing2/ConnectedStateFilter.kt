/*
 * Predicate passing only billing clients whose connection state equals 2.
 */
package billing2

import com.android.billingclient.api.BillingClient

internal object ConnectedStateFilter : (BillingClient) -> Boolean {
    override fun invoke(billingClient: BillingClient): Boolean =
        billingClient.connectionState == 2
}
