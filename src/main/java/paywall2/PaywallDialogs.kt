/*
 * Opens the in-app purchase dialog for a product and forwards its outcome to a callback. The
 * result comes from a StateViewModel scoped to the calling fragment's ViewModelStore. Its states
 * stream is observed against the fragment's view lifecycle before the dialog is shown as a child
 * fragment.
 */
package paywall2

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.core.os.bundleOf
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.data.observeEvent
import timber.log.Timber
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductDialog
import androidx.fragment.app.DialogFragment

object PaywallDialogs {

    fun showPurchaseDialog(fragment: Fragment, productName: String, onSuccess: () -> Unit): DialogFragment {
        // Success runs onSuccess, while cancellation and errors are only logged.
        return createPurchaseDialog(fragment, productName) {
            when (it) {
                is PurchaseResult.Success -> onSuccess()
                PurchaseResult.Cancelled -> Timber.d("IAP dialog cancelled")
                is PurchaseResult.Error -> Timber.e(it.throwable, "IAP dialog error")
            }
        }
    }

    fun createPurchaseDialog(fragment: Fragment, productName: String, onResult: (PurchaseResult) -> Unit): DialogFragment {
        val owner by lazy(LazyThreadSafetyMode.NONE) { fragment }
        val states = fragment.createViewModelLazy(
            BuyInAppProductDialog.StateViewModel::class,
            storeProducer = { owner.viewModelStore },
            extrasProducer = {
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            },
            factoryProducer = {
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: fragment.defaultViewModelProviderFactory
            }
        ).stateViewModel().states

        // The fragment's view must already exist, since viewLifecycleOwner throws otherwise;
        // observation stops when that view is destroyed.
        states.observeEvent(fragment.viewLifecycleOwner) { onResult(it) }

        return BuyInAppProductDialog.EmptyDialog().apply {
            arguments = bundleOf("PRODUCT_NAME" to productName)
            // The tag depends on the product name, e.g. "purchase-premium" for "premium".
            show(fragment.childFragmentManager, "purchase-$productName")
        }
    }

    /**
     * Reading value creates the view model immediately rather than on first use.
     */
    fun Lazy<BuyInAppProductDialog.StateViewModel>.stateViewModel() = value
}
