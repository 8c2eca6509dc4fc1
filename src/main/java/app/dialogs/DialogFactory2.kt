/*
 * Creates themed dialogs owned by a fragment. Each dialog gets a view model kept per tag in the
 * fragment's store.
 */
package app.dialogs

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialogFragment

/**
 * Themed dialogs owned by a fragment whose [ThemedDialog.Builder] the caller fills itself, custom
 * view included; shown by [ThemedDialog.show].
 */
object DialogFactory2 {

    fun createDialog(fragment: Fragment, tag: String, block: (ThemedDialog.Builder) -> Unit): ThemedDialog {
        val builder = ThemedDialog.Builder(ThemedDialogFragment.Args()).also(block)
        // Kept in the fragment's store under the tag, as the dialog fragment looks it up there.
        val viewModel = ViewModelProvider(fragment.viewModelStore, DialogViewModel.Factory).get(tag, DialogViewModel::class.java)
        // Reset on every call, because the same tag always returns the same stored instance.
        viewModel.clear()
        // Uses the child fragment manager, and is added as an observer of the fragment's
        // lifecycle.
        return ThemedDialog(fragment.childFragmentManager, viewModel, builder, tag).also { fragment.lifecycle.addObserver(it) }
    }
}
