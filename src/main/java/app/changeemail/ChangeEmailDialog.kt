/*
 * Lets the member enter a new email address and submit it. The dialog and the view model talk only
 * through the state LiveData. Typing runs validateEmail, and the resulting Validated state decides
 * whether the update button is enabled and what message the field shows. Pressing update disables
 * the button and calls changeEmail with the trimmed text. An Error state shows its message and
 * turns the button back on for another try. Pending passes the address to nameChangeNotifier and
 * closes the dialog. The current address arrives as an argument set by newInstance and reaches the
 * view model before any view is wired.
 */
package app.changeemail

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.model.BaseDialogFragment
import app.ui.window.BaseViewModelFactory
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Provider
import uk.co.valroro.cvgnation.R

/**
 * Dialog for changing the account's email address, served by [EmailChangeViewModel]: the update
 * button follows the view model's validation, and the new address is handed on once the backend
 * takes it. An address that needs confirmation first is shown as the field's error.
 */
class ChangeEmailDialog : BaseDialogFragment<String>() {

    /**
     * Must be set before viewModel is first read, because the lazy factory calls its get. Reading
     * it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelProvider: Provider<EmailChangeViewModel>

    /**
     * Kept in this fragment's view model store, so one instance serves the dialog across
     * configuration changes.
     */
    private val viewModel: EmailChangeViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory(viewModelProvider::get))[EmailChangeViewModel::class.java]
    }

    private var emailLayout: TextInputLayout? = null
    private var emailInput: EditText? = null
    private var updateButton: View? = null

    override fun getLayoutResId(): Int = R.layout.dialog_change_email

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This is null when newInstance was given null; the subtitle then shows an empty address
        // through orEmpty.
        val currentEmail = arguments?.getString(ARG_EMAIL)
        viewModel.currentEmail = currentEmail
        dialog.findViewById<TextView>(R.id.change_email_subtitle)?.text = getString(R.string.dialog_change_email_subtitle, currentEmail.orEmpty())
        emailLayout = dialog.findViewById(R.id.change_email_input_layout)
        emailInput = dialog.findViewById(R.id.change_email_input)
        updateButton = dialog.findViewById(R.id.change_email_update_button)
        dialog.findViewById<View>(R.id.change_email_cancel_button)?.setOnClickListener { dismiss() }
        // The button starts disabled and stays so until a Validated state reports valid input.
        updateButton?.isEnabled = false
        updateButton?.setOnClickListener {
            // Disabled at once so a second tap cannot submit again while the request runs. An
            // Error state turns the button back on.
            updateButton?.isEnabled = false
            viewModel.changeEmail(emailInput?.text?.toString().orEmpty().trim())
        }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit revalidates, so the button's enabled state tracks the text as it is
            // typed.
            override fun afterTextChanged(s: Editable?) = viewModel.validateEmail(s)
        })
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so state updates stop arriving once the dialog's view is
        // destroyed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is EmailViewState.Validated -> {
                    updateButton?.isEnabled = state.isValid
                    emailLayout?.error = state.message
                }
                is EmailViewState.Error -> {
                    emailLayout?.error = state.message
                    updateButton?.isEnabled = true
                }
                is EmailViewState.Pending -> {
                    nameChangeNotifier.call(state.email)
                    dismiss()
                }
                // While no state has been set yet, the dialog stays as it is.
                null -> Unit
            }
        }
    }

    override fun onDestroyView() {
        // Clears the view model's subscriptions together with the view, before the base class
        // tears the view down.
        viewModel.clearDisposables()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_EMAIL = "email"

        /**
         * Putting the address in the arguments means it comes back with the fragment when the
         * system recreates it.
         */
        fun newInstance(email: String?): ChangeEmailDialog = ChangeEmailDialog().apply {
            arguments = Bundle().apply { putString(ARG_EMAIL, email) }
        }
    }
}
