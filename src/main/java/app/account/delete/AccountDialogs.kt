/*
 * Builds the dialogs of the account deletion flow on a fragment: a retry prompt, a typed
 * confirmation dialog and a final non-cancelable dialog that logs out. showPasswordDialog creates
 * the final dialog first, then a custom-view dialog whose positive button turns on only when the
 * typed text matches the delete string. It then observes the view model's events. An error result
 * restores the form and shows a snackbar. Loading swaps the confirmation dialog for the final one.
 * A failed Result shows a snackbar. Captured local view references link the builder lambdas and
 * the observer.
 */
package app.account.delete

import accountresources.DialogLayouts
import accountresources.DialogStrings
import accountresources.ResourceIds
import app.result.Result as DeleteAccountResult
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import dialogs.DialogFactory
import dialogs.DialogFactory2
import dialogs.DialogViewIds
import javax.inject.Provider
import java.io.IOException
import livedata.observeWith
import app.snackbar.SnackbarUtils
import uk.co.valroro.lib.dialog.ThemedDialog

class AccountDialogs(
    private val viewModelProvider: Provider<DeleteAccountViewModel>,
    private val backNavigation: BackNavigation,
    private val logOutAction: ActivityBinder
) {

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must pick retry,
     * which runs action, or cancel, which navigates back from the fragment.
     */
    fun showRetryDialog(
        fragment: Fragment,
        throwable: Throwable,
        action: () -> Unit
    ) = fragment.run {
        val message = getErrorMessage(throwable)

        DialogFactory.create(this, "retry_page_dialog") {
            it.setMessage(message)
            it.setTitle(getString(DialogStrings.retryTitle))
            it.setNegativeText(getString(DialogStrings.cancel))
            it.setNegativeAction { backNavigation.navigateBack(this@run) }
            it.setPositiveAction { action() }
            it.setConfig { dialog ->
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
        }
    }

    fun showPasswordDialog(fragment: Fragment, onSubmit: () -> Unit): ThemedDialog {
        // The viewModels delegate is lazy, so the view model is only resolved at viewModel.value
        // when the observer is attached.
        val viewModel = fragment.viewModels<DeleteAccountViewModel> {
            DeleteAccountViewModel.factory(viewModelProvider)
        }

        // Built before the confirmation dialog so the Loading branch of the observer can show it.
        val dialog = showDeleteSuccessDialog(fragment, logOutAction)

        // These locals are captured by the builder lambdas and the observer. They stay null until
        // the custom view is inflated and again after cleanup, so every ?. use before or after
        // that does nothing.
        var textWatcher: TextWatcher? = null
        var confirmField: EditText? = null
        var progressBar: ProgressBar? = null
        var root: LinearLayout? = null
        val dialog2 = DialogFactory2.create(fragment, "password_dialog") { builder ->
            // Drops the view references and the watcher once the dialog goes away
            fun cleanup() {
                progressBar = null
                confirmField?.apply {
                    textWatcher?.let(::removeTextChangedListener)
                }
                textWatcher = null
                root = null
            }
            builder.setCustomView { container ->
                val view = LayoutInflater.from(container.context).inflate(DialogLayouts.password_dialog, container, false)
                confirmField = view.findViewById(ResourceIds.confirm_field)
                progressBar = view.findViewById(ResourceIds.progress)
                root = view.findViewById(ResourceIds.content)
                // The positive button is found in the container's parent view, not in the inflated
                // layout; the !! throws if that id is missing. It starts disabled.
                container.parent.let { it as ViewGroup }.findViewById<TextView>(DialogViewIds.positiveButton)!!.run {
                    isEnabled = false
                    val watcher = object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {}

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // The match is exact and case-sensitive: a trailing space or different
                            // case keeps the button disabled.
                            isEnabled = (s.toString() == fragment.getString(DialogStrings.delete))
                        }
                    }
                    confirmField?.addTextChangedListener(watcher)
                    textWatcher = watcher
                }
                container.addView(view)
            }
            // Cancel and dismiss both run cleanup; running it twice is harmless because every
            // reference is nullable.
            builder.setCancelAction { cleanup() }
            builder.setDismissAction { cleanup() }
            builder.setFooterText(fragment.getString(DialogStrings.passwordFooter))
            builder.setTitle(fragment.getString(DialogStrings.passwordTitle))
            builder.setMessage(fragment.getString(DialogStrings.cancel))
            // The form is hidden and the spinner shown before onSubmit, and the observer below
            // undoes this on an error result.
            builder.setPositiveAction {
                progressBar?.visibility = View.VISIBLE
                root?.visibility = View.GONE
                onSubmit()
            }
        }

        // Bound to the fragment's view lifecycle, so it must be called while the view exists and
        // stops when the view is destroyed.
        viewModel.value.events.observeWith(fragment.viewLifecycleOwner) { it: Result<DeleteAccountResult> ->
            it.fold(onSuccess = { result ->
                when (result) {
                    is DeleteAccountResult.ErrorResult -> {
                        // Brings the form back so the user can submit again; the snackbar message
                        // includes the result's status.
                        progressBar?.visibility = View.GONE
                        root?.visibility = View.VISIBLE
                        fragment.run {
                            createSnackbar(getString(DialogStrings.deleteFailedFormat, result.status.toString()))
                        }.show()
                    }
                    DeleteAccountResult.Loading -> {
                        dialog2.dismissExisting()
                        dialog.show()
                    }
                }
            }, onFailure = {
                fragment.run {
                    createSnackbar(getErrorMessage(it))
                }.show()
            }
            )
        }
        // Returns the confirmation dialog; the success dialog is only reached through the
        // observer.
        return dialog2
    }

    private fun showDeleteSuccessDialog(
        fragment: Fragment,
        logOutAction: ActivityBinder
    ) = DialogFactory.create(fragment, "delete_success_dialog") {
        it.setMessage(fragment.getString(DialogStrings.deleteMessage))
        it.setTitle(fragment.getString(DialogStrings.deleteTitle))
        it.setConfig { dialog ->
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
        // The only exit from the success dialog, since it cannot be cancelled, binds the logout
        // action to the hosting activity.
        it.setPositiveAction { logOutAction.bind(fragment.requireActivity()) }
    }

    private fun Fragment.createSnackbar(text: CharSequence): Snackbar {
        // Tapping anywhere on the snackbar dismisses it.
        return SnackbarUtils.makeFragmentSnackbar(this, text).apply {
            view.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Only IOException maps to the network message; every other throwable gets the generic one.
     */
    private fun Fragment.getErrorMessage(throwable: Throwable): String = when (throwable) {
        is IOException -> getString(DialogStrings.networkErrorMessage)
        else -> getString(DialogStrings.unknownErrorMessage)
    }

    companion object
}
