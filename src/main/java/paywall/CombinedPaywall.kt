/*
 * Sends each paywall entity to either a single-tier or a multi-tier view, keeps only one of them
 * shown, and merges both views' events into one stream.
 */
package paywall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import paywall.PaywallView.PaywallEvent

internal class CombinedPaywall(private val singleTier: PaywallView, private val multiTier: PaywallView): PaywallView {

    /**
     * Starts as single-tier, so the first multi-tier show hides singleTier before it shows
     * multiTier.
     */
    private var current = singleTier

    /**
     * Both sources stay attached, so events from the view that is not currently shown are
     * forwarded too.
     */
    private val mediator = MediatorLiveData<PaywallEvent>().apply {
        val forward = { event: PaywallEvent -> value = event }
        addSource(singleTier.events, forward)
        addSource(multiTier.events, forward)
    }

    override val events: LiveData<PaywallEvent>
        get() = mediator

    override fun show(paywallEntity: PaywallUiEntity) {
        val old = current

        val new = if (paywallEntity.isSinglePeriod)
            singleTier
        else
            multiTier

        // Hide the previous container when the paywall type changes
        when {
            old == new -> old.show(paywallEntity)
            else -> {
                old.hide()
                new.show(paywallEntity)

                current = new
            }
        }
    }

    override fun hide() = current.hide()
}
