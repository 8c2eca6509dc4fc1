package app.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Plain alert dialogs: a message with a positive button and, unless told otherwise, a cancel
 * button that only closes the dialog.
 */
object AlertDialogs {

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

    fun showDialog(context: Context, message: String?, title: String?): AlertDialog =
        show(context, title, message, context.getString(android.R.string.ok), null, negativeText = null)

    fun showConfirmDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        positiveListener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, title, message, positiveText, positiveListener, negativeText)
}
