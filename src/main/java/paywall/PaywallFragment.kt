/*
 * Shows a purchase progress dialog whose layout holds a PurchaseProgressView, and drives that view
 * from the PaywallViewModel owned by the host activity. Once the view exists, two observers tied
 * to the view lifecycle link the parts: the progress view's dismissEvent closes the dialog, and
 * each purchase result either updates the progress status or closes the dialog on failure. The
 * dialog does not close on a tap outside it.
 */
package paywall

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import app.ui.LayoutIds
import javax.inject.Inject
import javax.inject.Provider
import uk.co.valroro.feature.paywall.ui.PurchaseProgressView

abstract class PaywallFragment : DialogFragment() {

    @Inject lateinit var paywallViewModelProvider: Provider<PaywallViewModel>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaching here, after onCreateView has inflated the layout, lets the progress view work
        // with the fragment's view.
        val purchaseProgressView = PurchaseProgressView.attach(this)
        // Scoped to requireActivity(), so this fragment gets the same view model instance as the
        // activity and its other fragments, and sees the purchase results they produce.
        val paywallViewModel by requireActivity().viewModels<PaywallViewModel> { paywallViewModelProvider.viewModelFactory() }

        // Observing with viewLifecycleOwner stops both observers when the dialog view is
        // destroyed, so no stale view gets updates.
        purchaseProgressView.dismissEvent.observe(viewLifecycleOwner) { dismiss() }
        // A successful Result passes its value to the progress view, and any failed Result
        // dismisses the dialog without showing the error.
        paywallViewModel.purchaseResultsLive.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                purchaseProgressView.updateStatus(result.getOrThrow())
            } else {
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Only outside touches are blocked, and the dialog stays cancelable in other ways,
            // such as back.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.purchaseProgressDialog, container, false)
    }

    class Base : HiltFragmentGeneric()
}
