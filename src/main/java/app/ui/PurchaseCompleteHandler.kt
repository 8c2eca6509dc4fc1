/*
 * Receives paywall results and refreshes subscription state only when the result is Success; every
 * other result is ignored.
 */
package app.ui

import paywall.PaywallNavigation
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository

class PurchaseCompleteHandler(
    private val subscriptionRepository: SubscriptionRepository
) : PaywallNavigation.ResultCallback {

    override fun invoke(result: PaywallNavigation.Result) {
        onPurchaseResult(result)
    }

    private fun onPurchaseResult(result: PaywallNavigation.Result) {
        if (result is PaywallNavigation.Result.Success) subscriptionRepository.updateState()
    }

}
