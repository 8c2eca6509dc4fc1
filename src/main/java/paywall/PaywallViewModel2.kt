/*
 * Holds one pending integer taken from a paywall entity and clears it on read, so each value is
 * handed out at most once.
 */
package paywall

import androidx.lifecycle.ViewModel

class PaywallViewModel2() : ViewModel() {

    private var pendingMessageRes: Int? = null


    fun updatePendingMessage(
        paywallUIEntity: PaywallUiEntity
    ) {
        this.pendingMessageRes = paywallUIEntity.findRequiredPlanIndex()
    }

    fun consumePendingMessage(): Int? {
        val res = pendingMessageRes
        pendingMessageRes = null
        return res
    }
}
