/*
 * Activity extensions for two AlertDialogs. One is a text prompt with a block check box, built
 * inline with side padding. The other is a confirmation dialog that delegates to AlertDialogs with
 * the framework cancel text.
 */
package app.dialog

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import uk.co.valroro.cvgnation.R

/**
 * Asks for a line of text under [message]; OK hands the text and whether the member also chose
 * to block to [onConfirm], cancel only closes the dialog.
 */
fun FragmentActivity.showInputDialog(
    title: String?,
    message: String?,
    hint: String?,
    onConfirm: (String, Boolean) -> Unit
): AlertDialog {
    // Side padding of 20 dp: density 3 gives 60 px, and fractions are truncated toward zero.
    val padding = (resources.displayMetrics.density * 20).toInt()
    val input = EditText(this).apply { id = android.R.id.edit; this.hint = hint }
    val block = CheckBox(this).apply { setText(R.string.fmprofile_block_user) }
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, 0, padding, 0)
        addView(input)
        addView(block)
    }
    // OK reads the text and the box only when it is clicked; an empty field is passed as an empty
    // string.
    return AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setView(content)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm(input.text.toString(), block.isChecked) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** Asks the member to confirm [message]; only the positive button runs [positiveListener]. */
fun FragmentActivity.showConfirmationDialog(
    title: String?,
    message: String?,
    positiveText: String?,
    positiveListener: (DialogInterface, Int) -> Unit
): AlertDialog = AlertDialogs.showConfirmDialog(
    this, title, message, positiveText, getString(android.R.string.cancel), DialogInterface.OnClickListener(positiveListener)
)
