/*
 * Builds AppCompat alert dialogs from a context and shows them immediately. Every function returns
 * the shown dialog so the caller can dismiss it.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import uk.co.valroro.cvgnation.R

/**
 * Plain alert dialogs: a message with a positive button and, unless told otherwise, a cancel
 * button that only closes the dialog.
 */
object AlertDialogs {

    /**
     * A null negativeText leaves out the second button entirely. A null listener on either button
     * just closes the dialog when that button is pressed.
     */
    fun show(
        context: Context,
        title: String? = null,
        message: String?,
        positiveText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeText: String? = context.getString(android.R.string.cancel),
        negativeListener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, positiveListener)
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener)
        }
        return builder.show()
    }

    /**
     * An information dialog: OK closes it, and no cancel button is added because negativeText is
     * passed as null.
     */
    fun showDialog(context: Context, message: String?, title: String?): AlertDialog =
        show(context, title, message, context.getString(android.R.string.ok), null, negativeText = null)

    /**
     * Unlike show, negativeText has no default here, and passing null drops the cancel button.
     */
    fun showConfirmDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        positiveListener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, title, message, positiveText, positiveListener, negativeText)

    /**
     * Asks for a text, with a check box under it; [onSubmit] gets the text and whether the box was
     * ticked when the positive button is pressed.
     */
    fun showTextInputDialog(
        context: Context,
        title: String?,
        message: String?,
        hint: String?,
        onSubmit: (text: String, checked: Boolean) -> Unit
    ): AlertDialog {
        // Unlike the activity variant, this content has no side padding and the input has no id.
        // The box carries the hide-post text.
        val input = EditText(context).apply { this.hint = hint }
        val checkBox = CheckBox(context).apply { setText(R.string.report_post_hide) }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(checkBox)
        }
        // The values are read only when OK is pressed; cancel passes nothing back.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> onSubmit(input.text.toString(), checkBox.isChecked) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
