/*
 * Builds a ThemedDialog by hand instead of through showDialogFromFragment. The caller fills a
 * ThemedDialog.Builder, and a DialogViewModel kept per tag in the fragment's store carries the
 * dialog's events.
 */
package dialogs

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dialogs.DialogViewModel
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialogFragment

/**
 * Themed dialogs owned by a fragment whose caller sets every part of the dialog itself, its content
 * view included, on the dialog's own builder.
 */
object DialogFactory2 {

    /** The dialog is built here and shown by [ThemedDialog.show]; [tag] keys its events. */
    fun create(fragment: Fragment, tag: String, block: (ThemedDialog.Builder) -> Unit): ThemedDialog {
        val builder = ThemedDialog.Builder(ThemedDialogFragment.Args()).also(block)
        // The store returns the same instance for a repeated tag, so each create call clears it
        // before use.
        val viewModel = ViewModelProvider(fragment.viewModelStore, DialogViewModel.Factory).get(tag, DialogViewModel::class.java)
        viewModel.clear()
        return ThemedDialog(fragment.childFragmentManager, viewModel, builder, tag).also { fragment.lifecycle.addObserver(it) }
    }
}
