package paywall2

import androidx.fragment.app.Fragment
import androidx.fragment.app.c_2
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import data.observeEvent
import h1.a_2
import n0.d_2
import timber.log.Timber
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductDialog

object PaywallDialogs {

    fun showPurchaseDialog(fragment: Fragment, productName: String, onSuccess: () -> Unit): c_2 {
        return createPurchaseDialog(fragment, productName) {
            // Only Success reaches onSuccess; cancel and error are just logged.
            when (it) {
                is PurchaseResult.Success -> onSuccess()
                PurchaseResult.Cancelled -> Timber.a.a("IAP dialog cancelled")
                is PurchaseResult.Error -> Timber.a.p(it.throwable, "IAP dialog error")
            }
        }
    }

    fun createPurchaseDialog(fragment: Fragment, productName: String, onResult: (PurchaseResult) -> Unit): c_2 {
        // Scoping the view model to the fragment's own store means repeated calls on one fragment
        // share a StateViewModel.
        val owner by lazy(LazyThreadSafetyMode.NONE) { fragment }
        val states = fragment.createViewModelLazy(
            BuyInAppProductDialog.StateViewModel::class,
            storeProducer = { owner.viewModelStore },
            extrasProducer = {
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: a_2.a_3.b
            },
            factoryProducer = {
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: fragment.defaultViewModelProviderFactory
            }
        ).stateViewModel().states

        // viewLifecycleOwner throws if the fragment has no view, so call this only after its view
        // exists.
        observeEvent(states, fragment.viewLifecycleOwner) { onResult(it) }

        return BuyInAppProductDialog.EmptyDialog().apply {
            C2(d_2.a("PRODUCT_NAME" to productName))
            i3(fragment.m0(), "purchase-$productName")
        }
    }

    /**
     * Reading value creates the view model immediately rather than on first use.
     */
    fun Lazy<BuyInAppProductDialog.StateViewModel>.stateViewModel() = value
}
