/*
 * Loads the product named in the arguments through a dialog-scoped view model, shows progress,
 * then either a buy layout or a retry button, and starts the purchase when the buy button is
 * clicked. Purchase outcomes are written as events to a view model scoped to the parent fragment,
 * so the parent can react to them. onViewCreated binds the views first, because every later call
 * to viewHolder and each observer relies on those bound views.
 */
package uk.co.valroro.feature.paywall.ui.iap

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.isUserCancelled
import app.core.data.SingleUseEvent
import events.setEvent
import javax.inject.Inject
import paywall.BillingErrorMapper
import paywall2.PaywallViews
import paywall2.PurchaseResult
import app.divider.SnackbarHelper
import app.ui.StringIds
import timber.log.Timber
import uk.co.valroro.feature.paywall.ui.PurchaseProgressView

/**
 * Base class for Dialogs presenting a product to buy.
 */
abstract class BuyInAppProductDialog : DialogFragment() {

    /**
     * Read from the arguments on each access, so creating the dialog without this key makes the
     * first load throw.
     */
    private val productName: String
        get() = requireArguments().getString("PRODUCT_NAME")
            ?: throw IllegalArgumentException("Make sure to create a dialog with PRODUCT_NAME")

    private lateinit var snackbars: SnackbarHelper
    private lateinit var purchaseProgressView: PurchaseProgressView
    /**
     * Created with the dialog, but its views are usable only after bindViews runs in
     * onViewCreated.
     */
    private val viewHolder = PaywallViews()

    /**
     * Used only to turn non-cancellation purchase errors into a message.
     */
    @Inject
    protected lateinit var paywallErrorMapper: BillingErrorMapper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewHolder.bindViews(view)
        snackbars = SnackbarHelper(view)
        // The first model lives as long as this dialog. The second is shared with the parent
        // fragment, and requireParentFragment throws if the dialog has no parent fragment.
        val model by viewModels<BuyInAppProductViewModel>()
        val stateViewModel by requireParentFragment().viewModels<StateViewModel>()
        viewHolder.showProgressBar()
        model.loadProduct(productName)
        // A retry shows the progress bar again and repeats the same load with the same product
        // name.
        viewHolder.retryButton.setOnClickListener {
            viewHolder.showProgressBar()
            model.loadProduct(productName)
        }

        viewHolder.brandingImage.setImageDrawable(loadDrawable("header_logo"))

        val owningViewGroup = this
        // Must be assigned before observeResult runs, because its success branch reads this
        // lateinit field.
        owningViewGroup.purchaseProgressView = PurchaseProgressView.attach(this)

        // When the progress view signals dismissal, Success is reported to the parent before this
        // dialog closes.
        owningViewGroup.purchaseProgressView.dismissEvent.observe(viewLifecycleOwner) {
            stateViewModel.states.setEvent(PurchaseResult.Success)
            this@BuyInAppProductDialog.dismiss()
        }

        observeProductState(model)
        observeResult(model, stateViewModel)
    }

    @SuppressLint("DiscouragedApi")
    fun loadDrawable(name: String): Drawable? {
        return try {
            val context = requireView().context
            val resId = resources.getIdentifier(name, "drawable", context.packageName)
            if (resId != -1) {
                ContextCompat.getDrawable(context, resId)
            } else {
                null
            }
        } catch (e: Resources.NotFoundException) {
            Timber.e(e, "getDrawable failed")
            null
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(viewHolder.accentColor, container, false)
    }

    private fun observeProductState(model: BuyInAppProductViewModel) {
        // Each emitted state switches the visible layout. On Ok, the texts are filled in and the
        // click listener is reset to buy the product from that emission.
        model.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is BuyInAppProductViewModel.ViewState.Failure -> {
                    snackbars.showError(state.throwable)
                    viewHolder.showRetryButton()
                }

                BuyInAppProductViewModel.ViewState.Loading -> {
                    Toast.makeText(
                        requireView().context,
                        getString(StringIds.productNotFound),
                        Toast.LENGTH_LONG
                    ).show()
                    dismiss()
                }

                is BuyInAppProductViewModel.ViewState.Ok -> {
                    viewHolder.showBuyLayout()
                    with(viewHolder) {
                        val inAppProduct = state.inAppProduct
                        iapTitle.text = inAppProduct.title
                        iapDescription.text = inAppProduct.description
                        // The product's price is formatted into the buy-button string.
                        iapBuyButton.text = getString(StringIds.buyButtonText, inAppProduct.price)
                        iapBuyButton.setOnClickListener {
                            model.purchase(requireActivity(), inAppProduct)
                        }
                    }
                }
            }
        }
    }

    private fun observeResult(model: BuyInAppProductViewModel, stateModel: StateViewModel) {
        // Success moves to the progress layout and passes the value to the progress view.
        // Cancellation only reports Cancelled, while other errors report Error and also show the
        // mapped message.
        model.purchaseResult.observe(viewLifecycleOwner) { result ->
            result.fold(
                onSuccess = {
                    viewHolder.showProgressLayout()
                    purchaseProgressView.updateStatus(it)
                },
                onFailure = { error ->
                    when {
                        error.isUserCancelled() -> {
                            stateModel.states.setEvent(PurchaseResult.Cancelled)
                        }

                        else -> {
                            stateModel.states.setEvent(PurchaseResult.Error(error))
                            snackbars.showMessage(paywallErrorMapper.describeError(error))
                        }
                    }
                }
            )
        }
    }

    class EmptyDialog : BuyInAppProductDialogBase()

    /**
     * Shared with the parent fragment through its viewModels scope; this dialog only writes events
     * to it.
     */
    class StateViewModel : ViewModel() {
        val states = MutableLiveData<SingleUseEvent<PurchaseResult>>()
    }

    companion object
}
