/*
 * Shows the delete-account page that DeleteAccountViewModel loads, and lets the user either delete
 * the account or keep it and go back. When the view is created it binds the views, shows a
 * progress bar while the load starts, wires the listeners and builds a password dialog. A loaded
 * page fills in or hides the subscription and content-deletion sections. A failed load hides the
 * content and offers a retry dialog that starts the load again. The delete button is enabled only
 * while the consent checkbox is checked, and it only opens the password dialog; confirming that
 * dialog performs the deletion.
 */
package app.account.delete

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import javax.inject.Provider
import uk.co.valroro.cvgnation.R
import javax.inject.Inject
import uk.co.valroro.lib.dialog.ThemedDialog

abstract class DeleteAccountFragment : Fragment(R.layout.fragment_delete_account) {

    /**
     * Stays null until onViewCreated builds it, so onDeleteAccountClicked uses a safe call.
     */
    private var pageDialog: ThemedDialog? = null

    @Inject
    lateinit var viewModelProvider: Provider<DeleteAccountViewModel>
    /**
     * The view model is created lazily on first access, which happens in observeViewModel, so
     * viewModelProvider must already be injected by then.
     */
    private val viewModel by viewModels<DeleteAccountViewModel> { DeleteAccountViewModel.factory(viewModelProvider) }

    @Inject
    lateinit var backNavigation: BackNavigation

    @Inject
    lateinit var deletePageDialogs: AccountDialogs

    private lateinit var deleteContentGroup: RadioGroup
    private lateinit var pageProgressBar: ContentLoadingProgressBar
    private lateinit var pageContent: View
    private lateinit var ctaConsent: CheckBox
    private lateinit var deleteMyAccount: Button
    private lateinit var keepMyAccount: Button
    private lateinit var subscriptionInstructions: ViewGroup
    private lateinit var deleteContentInstructions: ViewGroup
    private lateinit var instructionsHead: TextView
    private lateinit var cancelCta: TextView
    private lateinit var instructionsFooter: TextView
    private lateinit var deleteAll: RadioButton
    private lateinit var anonymise: RadioButton

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound first: observeViewModel, bindListeners and the dialog callback all
        // read lateinit view fields, which throw if they are accessed before assignment.
        bindViews(view)
        observeViewModel()
        bindListeners()
        pageDialog = createDeletePageDialog()
    }

    /**
     * The callback reads the radio selection when it runs, so it uses the choice made just before
     * confirming. It passes true only when deleteAll is checked; anonymise or no selection (id -1)
     * gives false.
     */
    private fun createDeletePageDialog() = deletePageDialogs.showPasswordDialog(this) {
        val deleteAll = deleteContentGroup.checkedRadioButtonId == R.id.deleteAll
        viewModel.deleteAccount(deleteAll)
    }

    private fun bindViews(view: View) {
        // The !! makes a layout that lacks any of these ids fail immediately here, rather than
        // later on first use.
        deleteContentGroup = view.findViewById(R.id.deleteContentGroup)!!
        pageProgressBar = view.findViewById(R.id.pageProgressBar)!!
        pageContent = view.findViewById(R.id.pageContent)!!
        ctaConsent = view.findViewById(R.id.ctaConsent)!!
        deleteMyAccount = view.findViewById(R.id.deleteMyAccount)!!
        keepMyAccount = view.findViewById(R.id.keepMyAccount)!!
        subscriptionInstructions = view.findViewById(R.id.subscriptionInstructions)!!
        deleteContentInstructions = view.findViewById(R.id.deleteContentInstructions)!!
        instructionsHead = view.findViewById(R.id.instructionsHead)!!
        cancelCta = view.findViewById<TextView>(R.id.cancelCta)!!.apply {
            // LinkMovementMethod makes links inside the CTA text respond to taps.
            this.movementMethod = LinkMovementMethod.getInstance()
        }
        instructionsFooter = view.findViewById(R.id.instructionsFooter)!!
        deleteAll = view.findViewById(R.id.deleteAll)!!
        anonymise = view.findViewById(R.id.anonymise)!!
    }

    private fun bindListeners() {
        // Checking or clearing consent enables or disables the delete button directly.
        ctaConsent.setOnCheckedChangeListener { buttonView, isChecked ->
            onCtaConsentChanged(
                buttonView,
                isChecked
            )
        }
        deleteMyAccount.setOnClickListener { view -> onDeleteAccountClicked(view) }
        keepMyAccount.setOnClickListener { view -> onKeepAccountClicked(view) }
    }

    private fun onCtaConsentChanged(buttonView: CompoundButton, isChecked: Boolean) {
        deleteMyAccount.isEnabled = isChecked
    }

    private fun onDeleteAccountClicked(view: View) {
        pageDialog?.show()
    }

    private fun onKeepAccountClicked(view: View) {
        backNavigation.navigateBack(this)
    }

    private fun observeViewModel() {
        // The progress bar is shown before load() so that it covers the whole time until the first
        // result arrives.
        pageProgressBar.visibility = View.VISIBLE
        pageProgressBar.show()
        viewModel.load()
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. It
        // also handles every later result, including those that come from retries.
        viewModel.page.observe(viewLifecycleOwner) { result ->
            pageProgressBar.hide()
            pageProgressBar.visibility = View.GONE
            // The first lambda handles a loaded page and the second handles an error.
            result.fold(
                { page ->
                    pageContent.visibility = View.VISIBLE
                    // When deletion is not enabled, the consent checkbox is hidden, so the user
                    // cannot tick it to enable the delete button.
                    ctaConsent.visibility = if (page.isEnableDeleteAccount) View.VISIBLE else View.GONE
                    updateSubscriptionInstructions(page.subscriptionInstructions)
                    updateDeleteContentInstructions(page.deleteContentInstructions)
                },
                { error ->
                    pageContent.visibility = View.GONE
                    // Retry only shows the progress bar again and calls load(). The existing
                    // observer receives the new result, so no second observer is added.
                    deletePageDialogs.showRetryDialog(this@DeleteAccountFragment, error) {
                        pageProgressBar.visibility = View.VISIBLE
                        pageProgressBar.show()
                        viewModel.load()
                    }.show()
                })
        }
    }

    /**
     * A null section is hidden as a whole. Otherwise the radio labels come from the page:
     * deleteAll shows warningText and anonymise shows acknowledgeText.
     */
    private fun updateDeleteContentInstructions(instructions: DeleteAccountPage.DeleteContentInstructions?) {
        if (instructions == null) {
            deleteContentInstructions.visibility = View.GONE
        } else {
            deleteContentInstructions.visibility = View.VISIBLE
            deleteAll.text = instructions.warningText
            anonymise.text = instructions.acknowledgeText
        }
    }

    private fun updateSubscriptionInstructions(instructions: DeleteAccountPage.SubscriptionInstructions?) {
        if (instructions == null) {
            subscriptionInstructions.visibility = View.GONE
        } else {
            subscriptionInstructions.visibility = View.VISIBLE
            instructionsHead.text = instructions.header
            // The CTA is visible only when ctaText is non-null and contains non-whitespace
            // characters. Its text is assigned even when it is hidden.
            cancelCta.visibility = if (!instructions.ctaText.isNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            cancelCta.text = instructions.ctaText
            instructionsFooter.text = instructions.footerText
        }
    }

}
