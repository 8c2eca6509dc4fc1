/*
 * Creates ThemedDialog instances from an activity-backed context or from a fragment. Both entry
 * points build the library builder through createBuilder, fetch a DialogViewModel keyed by the
 * tag, clear its value, and register the dialog as an observer of the owner's lifecycle. The
 * returned dialog is tied to that owner's fragment manager.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialogFragment
import uk.co.valroro.cvgnation.R

fun Context.showDialog(tag: String = randomId(), builder: DialogBuilder.() -> Unit): ThemedDialog {
    val activity = findFragmentActivity()
    val dialogBuilder = createBuilder(builder)
    // The same tag returns the same view model from the activity's store, so clear() resets any
    // value left by an earlier dialog with that tag.
    val viewModel = ViewModelProvider(activity, DialogViewModel.Factory).get(tag, DialogViewModel::class.java)
    viewModel.clear()
    val dialog = ThemedDialog(
        fragmentManager = activity.supportFragmentManager,
        viewModel = viewModel,
        builder = dialogBuilder,
        tag = tag
    )
    activity.lifecycle.addObserver(dialog)
    return dialog
}

fun Fragment.showDialogFromFragment(tag: String = randomId(), builder: DialogBuilder.() -> Unit): ThemedDialog {
    val dialogBuilder = createBuilder(builder)
    // Uses the fragment's own store, so the view model lives as long as the fragment rather than
    // the activity.
    val viewModel = ViewModelProvider(viewModelStore, DialogViewModel.Factory).get(tag, DialogViewModel::class.java)
    viewModel.clear()
    val dialog = ThemedDialog(
        fragmentManager = childFragmentManager,
        viewModel = viewModel,
        builder = dialogBuilder,
        tag = tag
    )
    lifecycle.addObserver(dialog)
    return dialog
}

private fun createBuilder(
    builder: DialogBuilder.() -> Unit
) = ThemedDialog.Builder(args = ThemedDialogFragment.Args()).also { dialogBuilder ->
    DialogBuilder(dialogBuilder).apply {
        builder()
        // The title is shown as a text view inside the dialog body
        dialogBuilder.setCustomView { parent ->
            (LayoutInflater.from(parent.context).inflate(
                R.layout.dialog_default_text_item,
                parent,
                false
            ) as TextView).also { view ->
                view.text = title
                parent.addView(view)
            }
        }
    }
}
