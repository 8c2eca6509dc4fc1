/*
 * Defines the contract for a paywall view that shows a plan entity, hides, and reports user
 * actions as events. The Factory builds the single-tier and multi-tier containers over the
 * fragment's root view, ties each to the view lifecycle, and wraps them in CombinedPaywall so
 * callers see one view.
 */
package paywall

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import app.billing.Paywall
import javax.inject.Provider
import paywall.PlanCardItem.PlanCardItemFactory
import paywall.PlanListItem.PlanListItemFactory
import uk.co.valroro.feature.paywall.ui.MultiTierPaywallContainer
import uk.co.valroro.feature.paywall.ui.SingleTierPaywallContainer

interface PaywallView {

    val events: LiveData<PaywallEvent>

    fun show(paywallEntity: PaywallUiEntity)

    fun hide()

    /**
     * The class is sealed, so a when over events can list OpenUrl and Purchase without an else.
     */
    sealed class PaywallEvent {

        data class OpenUrl(val url: String): PaywallEvent()

        data class Purchase(val plan: Paywall.Plan): PaywallEvent()
    }

    companion object Factory {
        /**
         * Must be called once the fragment's view exists, because requireView throws otherwise.
         * The fragment-scoped view models are created here, not on first use.
         */
        fun create(fragment: Fragment): PaywallView {
            val root = fragment.requireView()
            val app = fragment.requireActivity().application

            val multiTierPaywall2 = MultiTierPaywallContainer(
                root,
                PeriodFormatter(app),
                PlanCardItemFactory(),
                resolveMultiTierViewModel(fragment.viewModels { Provider { PaywallViewModel2() }.viewModelFactory() })
            ).apply { fragment.viewLifecycleOwner.lifecycle.addObserver(this) }

            val paywall = SingleTierPaywallContainer(
                root,
                resolveSingleTierViewModel(fragment.viewModels { Provider { PlanListViewModel(PlanListItemFactory(app)) }.viewModelFactory() })
            ).apply { fragment.viewLifecycleOwner.lifecycle.addObserver(this) }

            return CombinedPaywall(paywall, multiTierPaywall2)
        }

        private fun resolveMultiTierViewModel(lazyViewModel: Lazy<PaywallViewModel2>): PaywallViewModel2 = lazyViewModel.value

        private fun resolveSingleTierViewModel(lazyViewModel: Lazy<PlanListViewModel>): PlanListViewModel = lazyViewModel.value
    }
}
