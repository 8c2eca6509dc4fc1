/*
 * Lets the user edit their name in a dialog, prefilled from the fragment arguments and capped at
 * 26 characters. onCreateDialog finds the views and attaches a text watcher that re-runs a
 * LengthValidator and redraws the length counter on every edit. The validator's failure callbacks
 * send messages into ChangeNameViewModel, whose state LiveData drives the update button, the
 * helper and error text, a toast, and dismissal once a name is confirmed. viewModelProvider must
 * be set before the first validation runs, because the view model is built lazily from it.
 */
package app.model

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.core.data.observeEvent
import app.dialogs.showDialogFromFragment
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import javax.inject.Provider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import profile.form.LengthValidator
import timber.log.Timber
import uk.co.valroro.cvgnation.R

class ChangeNameDialogFragment : BaseDialogFragment<String>() {

    /**
     * These view fields are filled in onCreateDialog, and every use goes through a safe call, so
     * nothing happens if a lookup returned null.
     */
    private var usernameWatcher: TextWatcher? = null
    private var subtitleView: TextView? = null
    private var usernameInput: TextInputEditText? = null
    private var usernameInputLayout: TextInputLayout? = null
    private var cancelButton: View? = null
    private var updateButton: View? = null
    private var counterView: TextView? = null

    /**
     * Scoped to this fragment. The factory delegates to viewModelProvider, so that field must be
     * assigned before this is first read, which happens as soon as a validator callback fires.
     */
    private val viewModel: ChangeNameViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get))
            .get(ChangeNameViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.dialog_change_name

    lateinit var viewModelProvider: Provider<ChangeNameViewModel>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers its latest value to a new observer, so states set during
        // onCreateDialog, before this observer exists, still reach updateUi; a null value is
        // skipped.
        viewModel.state.observe(viewLifecycleOwner, Observer { updateUi(it ?: return@Observer) })

        // Each error event is consumed once. Its pair is read as message then title and shown with
        // only a cancel button.
        viewModel.errors.observeEvent(viewLifecycleOwner) { (message, title) ->
            showDialogFromFragment("ChangeNameDialogFragment#error") {
                setMessage(message)
                this.title = title
                setNegativeText(getString(R.string.cancel_button))
            }.show()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        subtitleView = dialog.findViewById(R.id.subtitle)
        usernameInput = dialog.findViewById(R.id.text_input_edittext)
        usernameInputLayout = dialog.findViewById(R.id.text_input_layout)
        cancelButton = dialog.findViewById(R.id.dialog_change_name_cancel_button)
        updateButton = dialog.findViewById(R.id.dialog_change_name_update_button)
        counterView = dialog.findViewById(R.id.counter)

        usernameInput?.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireActivity(), R.color.fixed_color_grey_7B)
        )

        // The watcher has already run once for the prefilled text; this sets the button and
        // counter again for whatever is in the field now.
        val validator = setupViews()
        setUpdateButtonEnabled(validator.validate(usernameInput?.text.toString()))
        updateCounter()
        return dialog
    }

    private fun createValidator(): LengthValidator {
        // Each failed outcome posts a Source.Pair with only its second value set. The view model
        // turns that into helper text with the button disabled, while onValid posts nothing.
        return LengthValidator(initialUsername, USERNAME_MAX_LENGTH_CHARS, object : LengthValidator.Callback {
            override fun onTooShort() {
                postError(R.string.error_message_empty_username)
            }

            override fun onTooLong() {
                postError(R.string.error_message_validate_username)
            }

            override fun onUnchanged() {
                postError(R.string.dialog_change_username_question_subtitle)
            }

            override fun onValid() {
                // no-op
            }

            private fun postError(messageId: Int) {
                viewModel.processEvent(Source.Pair(second = getString(messageId)))
            }
        })
    }

    private fun setUpdateButtonEnabled(enabled: Boolean) {
        updateButton?.isEnabled = enabled
    }

    private fun setupViews(): LengthValidator {
        val usernameValidator = createValidator()

        subtitleView?.text = HtmlCompat.fromHtml(getString(R.string.dialog_change_username_subtitle, initialUsername), 63)

        // The text is validated again on click and passed on only if it passes; the outcome comes
        // back later through state.
        updateButton?.setOnClickListener { it ->
            val username = usernameInput?.text?.toString()
            if (usernameValidator.validate(username)) {
                viewModel.updateName(username)
            } else {
                Timber.tag("ChangeNameDialogFragment")
            }
        }

        cancelButton?.setOnClickListener { dismiss() }

        // Kept so onDestroyView can detach it. The button flag set here comes after the validator
        // callbacks have already posted to the view model.
        usernameWatcher = usernameInput?.let { input ->
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}

                override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    val username = sequence?.toString()
                    val valid = usernameValidator.validate(username)
                    setUpdateButtonEnabled(valid)
                    updateCounter()
                }
            }.also { input.addTextChangedListener(it) }
        }

        // Filling the field after the watcher is attached runs it once. The cursor then goes to
        // the end, or to 0 when no name was passed.
        usernameInput?.setText(initialUsername)
        usernameInput?.setSelection(initialUsername?.length ?: 0)
        return usernameValidator
    }

    private fun updateCounter() {
        val usernameLength = usernameInput?.text?.length ?: 0
        counterView?.text = getString(R.string.change_name_limit, usernameLength, USERNAME_MAX_LENGTH_CHARS)
        // Example: 27 characters show against the limit of 26 in red, while 26 or fewer show in
        // grey.
        val textColor = when (usernameLength <= USERNAME_MAX_LENGTH_CHARS) {
            true -> R.color.fixed_color_grey_99
            else -> R.color.fixed_color_red_disciple
        }
        val color = ContextCompat.getColor(requireActivity(), textColor)
        counterView?.setTextColor(color)
    }

    private fun updateUi(state: ChangeNameDialogView) {
        when (state) {
            is ChangeNameDialogView.ValidationState -> {
                updateButton?.isEnabled = state.enabled
                showValidation(state)
            }
            is ChangeNameDialogView.ErrorMessageState -> {
                // Re-enables the button after the long toast, whatever the current text is.
                Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
                updateButton?.isEnabled = true
            }
            is ChangeNameDialogView.PendingNameState -> Unit
            is ChangeNameDialogView.ConfirmedNameState -> {
                // The confirmed name is passed to nameChangeNotifier before the dialog closes.
                nameChangeNotifier.call(state.name)

                dismiss()
            }
        }
    }

    private fun showValidation(state: ChangeNameDialogView.ValidationState) {
        val error = state.errorText
        val helperText = state.helperText

        // An error wins over helper text. When neither is set, only the helper text is turned off.
        when {
            error != null -> {
                usernameInputLayout?.isHelperTextEnabled = false
                usernameInputLayout?.isErrorEnabled = true
                usernameInputLayout?.error = error
            }
            helperText != null -> {
                usernameInputLayout?.isErrorEnabled = false
                usernameInputLayout?.isHelperTextEnabled = true
                usernameInputLayout?.helperText = helperText
            }
            else -> {
                usernameInputLayout?.isHelperTextEnabled = false
            }
        }
    }

    /**
     * Read from the arguments on each access; it is null when no name was stored under
     * ARG_USERNAME.
     */
    private val initialUsername: String? get() = arguments?.getString(ARG_USERNAME)

    override fun onDestroyView() {
        // Detaching the watcher stops later text changes from running validation against this
        // fragment.
        usernameWatcher?.let {
            usernameInput?.removeTextChangedListener(it)
        }
        usernameWatcher = null

        super.onDestroyView()
    }

    companion object {
        const val ARG_USERNAME = "username"
        private const val USERNAME_MAX_LENGTH_CHARS = 26

        /**
         * The name, possibly null, goes into the arguments bundle, where initialUsername reads it
         * back.
         */
        fun newInstance(username: String?): ChangeNameDialogFragment {
            val instance = ChangeNameDialogFragment()
            instance.arguments = Bundle().apply {
                putString(ARG_USERNAME, username)
            }
            return instance
        }

    }
}
