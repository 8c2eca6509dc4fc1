/*
 * The activity-level counterpart of DialogFactory2, plus a builder extension that makes a dialog
 * immersive.
 */
package app.dialogs

import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.window.applyImmersiveMode
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialogFragment

/** A themed dialog on this activity, shown under [tag]; [block] fills its builder (texts, custom view, actions). */
fun FragmentActivity.createDialog(tag: String, block: (ThemedDialog.Builder) -> Unit): ThemedDialog {
    val builder = ThemedDialog.Builder(args = ThemedDialogFragment.Args()).also(block)
    // Scoped to the activity by tag, so calls with the same tag reuse one view model, which is
    // cleared on each call.
    val viewModel = ViewModelProvider(this, DialogViewModel.Factory).get(tag, DialogViewModel::class.java)
    viewModel.clear()
    // Uses the activity's own fragment manager and lifecycle.
    return ThemedDialog(supportFragmentManager, viewModel, builder, tag).also { lifecycle.addObserver(it) }
}

/** Shows the dialog as [activity] shows itself in immersive mode: its window hides the system bars too. */
fun ThemedDialog.Builder.configureDialog(activity: FragmentActivity) = setShowAction { dialog ->
    dialog.window?.let { WindowInsetsControllerCompat(it, it.decorView).applyImmersiveMode(true) }
}
