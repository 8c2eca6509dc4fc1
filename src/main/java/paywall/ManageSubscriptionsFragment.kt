/*
 * Hosts a paywall screen for managing subscriptions, which loads its content through an
 * activity-scoped PaywallViewModel and renders the result, errors and connectivity changes from
 * that model's live data. onViewCreated binds the views, wires the PaywallView events to opening
 * links or starting purchases, registers every observer and then triggers the first load. Back
 * presses are swallowed by backCallback while the user is premium, and that callback is toggled
 * off when the delete-account screen is pushed and re-synced on resume. Load and purchase failures
 * go through BillingErrorMapper into on-screen text or snackbars.
 */
package paywall

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.billing.ActivityLauncher
import app.billing.Paywall
import app.billing.isUserCancelled
import dialog.create
import javax.inject.Provider
import app.core.data.observeEvent
import app.snackbar.SnackbarUtils.makeFragmentSnackbar
import uk.co.valroro.cvgnation.R
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import timber.log.Timber
import uk.co.valroro.lib.design.appbar.AppBarLayout

abstract class ManageSubscriptionsFragment : Fragment(R.layout.f_subscriptions) {

    companion object {

        private const val KEY_ARG_SUBSCRIPTIONS = "KEY_ARG_SUBSCRIPTIONS"

        /**
         * Stores the array under KEY_ARG_SUBSCRIPTIONS, where getSubscriptionArgs reads it back
         * for every load request.
         */
        fun newInstance(subscriptions: Array<String?>?): ManageSubscriptionsFragment {
            return ManageSubscriptionsFragmentHost().apply {
                arguments = bundleOf(KEY_ARG_SUBSCRIPTIONS to subscriptions)
            }
        }

    }

    class ManageSubscriptionsFragmentHost : HiltFragment()

    private lateinit var emptyText: TextView
    private lateinit var errorState: Group
    private lateinit var errorText: TextView
    private lateinit var refresh: Button
    private lateinit var headerTitle: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var headerDescription: WebView
    private lateinit var logOut: View
    private lateinit var appBar: AppBarLayout
    private lateinit var deleteAccount: View

    @Inject
    lateinit var paywallViewModelProvider: Provider<PaywallViewModel>
    /**
     * Scoped to the activity through activity.viewModels, so it can only be first touched after
     * attach and injection, which is why it is lazy. NONE synchronization relies on access from
     * the main thread only.
     */
    private val viewModel: PaywallViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val activity = requireActivity()
        val viewModel: PaywallViewModel by activity.viewModels {
            paywallViewModelProvider.viewModelFactory()
        }
        viewModel
    }
    @Inject
    lateinit var logOutAction: ActivityLauncher
    @Inject
    lateinit var deleteAccountFragmentProvider: FragmentProvider
    @Inject
    lateinit var paywallErrorMapper: BillingErrorMapper
    /**
     * Starts enabled, so back is blocked until observePremium learns the premium state and sets
     * isEnabled to match it.
     */
    private val backCallback: OnBackPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Do nothing to prevent closing the screen.
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering with this fragment as lifecycle owner removes the callback automatically
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertions make a layout missing any of these ids fail here rather than
        // later.
        emptyText = view.findViewById(R.id.emptyText)!!
        errorState = view.findViewById(R.id.errorState)!!
        errorText = view.findViewById(R.id.errorText)!!
        refresh = view.findViewById(R.id.refresh)!!
        headerTitle = view.findViewById(R.id.headerTitle)!!
        progressBar = view.findViewById(R.id.progressBar)!!
        headerDescription = view.findViewById(R.id.headerDescription)!!
        logOut = view.findViewById(R.id.logOut)!!
        appBar = view.findViewById(R.id.appBar)!!
        deleteAccount = view.findViewById(R.id.deleteAccount)!!

        val paywallView = PaywallView.Factory.create(this)
        // Only OpenUrl and Purchase events are acted on, and any other event type is ignored.
        paywallView.events.observe(viewLifecycleOwner) { it: PaywallView.PaywallEvent ->
            if (it is PaywallView.PaywallEvent.OpenUrl) {
                openUri(it.url)
            } else if (it is PaywallView.PaywallEvent.Purchase) {
                viewModel.purchasePlan(requireActivity(), it.plan)
            }
        }
        // Observers are registered before showLoading so the first load result is not missed by
        // this view.
        observeLoad(paywallView)
        observeErrors()
        observeOnlineStatus()
        setupRefresh()
        observePremium()
        showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Restores the block after returning from the delete-account screen, which disabled it. If
        // no premium value has arrived yet, the current state is kept.
        viewModel.isPremiumLive.value?.let { backCallback.isEnabled = it }
    }

    private fun getSubscriptionArgs(): Set<String> {
        // A missing argument becomes an empty set, and toSet collapses duplicate ids.
        return arguments?.getStringArray(KEY_ARG_SUBSCRIPTIONS)?.toSet() ?: emptySet()
    }

    private fun showLoading() {
        progressBar.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        refresh.visibility = View.GONE
        // errorState is not hidden here; observeLoad hides it once a successful result arrives.
        viewModel.loadPaywall(getSubscriptionArgs())
    }

    private fun showDescription(paywall: Paywall) {
        paywall.descriptionBase64.let {
            headerDescription.visibility = if (it.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (it != null) {
                // A non-null but blank value is still loaded into the WebView even though the view
                // stays hidden.
                headerDescription.loadHtml(it)
            }
        }
    }

    private fun showHeader(paywall: Paywall) {
        paywall.heading.let {
            headerTitle.visibility = if (it.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The text is assigned even when the title is hidden, so a null heading clears any old
            // text.
            headerTitle.text = paywall.heading
        }
    }

    private fun setupNavigation() {
        // Routing through the dispatcher sends the press past backCallback, which is disabled for
        // non-premium users, so it reaches the next handler.
        appBar.toolBar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    private fun observePremium() {
        viewModel.isPremiumLive.observe(viewLifecycleOwner) { isPremium ->
            appBar.setNavIconMode(if (isPremium) {
                AppBarLayout.NavIconMode.NONE
            } else {
                AppBarLayout.NavIconMode.BACK
            })
            // Listeners are reassigned on every emission, which replaces rather than stacks them.
            logOut.visibility = if (isPremium) View.VISIBLE else View.GONE
            logOut.setOnClickListener {
                requireActivity().run {
                    // After the logout flow completes, the activity finishes with RESULT_CANCELED.
                    logOutAction.launch(this) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
            deleteAccount.visibility = if (isPremium) View.VISIBLE else View.GONE
            deleteAccount.setOnClickListener {
                // The fragment's root parent is used as the container so the delete-account screen
                // takes this fragment's place. addToBackStack lets back return here.
                val container = requireView().parent as View
                // Disabling first lets a back press pop the delete-account screen instead of being
                // swallowed.
                backCallback.isEnabled = false
                parentFragmentManager.beginTransaction()
                    .replace(container.id, deleteAccountFragmentProvider.getFragment())
                    .addToBackStack(null)
                    .commit()
            }
            if (!isPremium) {
                setupNavigation()
            }
            backCallback.isEnabled = isPremium
        }
    }

    private fun setupRefresh() {
        refresh.setOnClickListener { showLoading() }
    }

    private fun observeOnlineStatus() {
        // Only the most recently shown offline snackbar is tracked, and it is dismissed when
        // connectivity returns. If getNoInternetText yields null, nothing is shown.
        var noInternetSnackbar: Snackbar? = null
        viewModel.isConnectedLive.observe(viewLifecycleOwner) { isOnline ->
            if (isOnline) {
                noInternetSnackbar?.dismiss()
            } else {
                requireView().context.getNoInternetText()?.let {
                    noInternetSnackbar = makeFragmentSnackbar(this, it)
                    noInternetSnackbar?.show()
                }
            }
        }
    }

    private fun observeLoad(paywallView: PaywallView) {
        viewModel.paywallLive.observe(viewLifecycleOwner) {
            // The elvis branch runs only on success, because the let block ends with Timber.e,
            // which returns Unit and is never null.
            it.exceptionOrNull()?.let { error ->
                progressBar.visibility = View.GONE
                errorState.visibility = View.VISIBLE
                val errorString = SpannableStringBuilder()
                val boldSpan = StyleSpan(Typeface.BOLD)
                // start is always 0 because the builder is empty, so the bold span covers the
                // whole message.
                val start = errorString.length
                errorString.append(paywallErrorMapper.describeError(error))
                errorString.setSpan(boldSpan, start, errorString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                errorText.text = errorString
                Timber.e(error, "Load error")
            } ?: run {
                // getOrThrow cannot throw here, since exceptionOrNull was null.
                it.getOrThrow().let {
                    paywallView.show(it)
                    showHeader(it.paywall)
                    showDescription(it.paywall)
                }
                progressBar.visibility = View.GONE
                errorState.visibility = View.GONE
            }
        }
    }

    private fun observeErrors() {
        var snackbar: Snackbar? = null
        viewModel.purchaseLoadingLive.observe(viewLifecycleOwner) {
            // Any purchase-loading emission clears the previous purchase-error snackbar.
            snackbar?.dismiss()
        }
        viewModel.purchaseResultsLive.observe(viewLifecycleOwner) {
            it.exceptionOrNull()?.let { error ->
                if (!error.isUserCancelled()) {
                    snackbar =
                        makeFragmentSnackbar(this, paywallErrorMapper.describeError(error)).apply {
                            view.setOnClickListener {
                                dismiss()
                            }
                            show()
                        }
                }
            } ?: run {
                // Nothing
            }
        }
        // observeEvent delivers each purchase event once to show the manage-subscription dialog.
        // The positive button does nothing when the plan has no manageSubscriptionUrl.
        viewModel.purchaseEventLive.observeEvent(viewLifecycleOwner) { plan ->
            requireContext().create {
                it.title(getString(R.string.manage_subscription_dialog_title))
                it.positiveButton(getString(R.string.manage_subscription_dialog_positive))
                it.message(getString(R.string.manage_subscription_dialog_message))
                it.negativeButton(requireActivity().getCancelButtonText())
                it.onPositive {
                    plan.manageSubscriptionUrl?.let { url ->
                        openUri(url)
                    }
                }
            }.show()
        }
    }

    private fun openUri(uri: String) {
        val profileUri = uri.toUri()
        val intent = Intent(Intent.ACTION_VIEW, profileUri)
        // The activity is resolved outside the try, so a detached fragment fails here rather than
        // being caught.
        val activity = requireActivity()
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "Failed to manage subscriptions")
            Toast.makeText(activity, R.string.manage_subscription_open_failed, Toast.LENGTH_LONG).show()
        }
    }

}
