/*
 * Wraps the DialogBuilder that showDialog passes to its lambda in one of two small builders, each
 * method forwarding one setting to it. Context extensions open either kind of dialog under a tag.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import app.dialogs.DialogBuilder
import app.dialogs.randomId
import app.dialogs.showDialog
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * A dialog with a title, a message, one button and an optional retry button; the button is the
 * dialog's cancel button and the retry button its action button.
 */
class ButtonDialogBuilder(private val builder: DialogBuilder) {

    fun setTitle(text: CharSequence?) = builder.setMessage(text)

    fun setMessage(text: CharSequence?) {
        builder.title = text
    }

    fun setButtonText(text: CharSequence?) = builder.setNegativeText(text)

    /**
     * The action gets the DialogInterface, so it can dismiss or cancel the dialog itself.
     */
    fun onButtonClick(action: (DialogInterface) -> Unit) = builder.setNegativeListener(action)

    fun setRetryText(text: CharSequence?) = builder.setPositiveText(text)

    fun onRetryClick(action: (DialogInterface) -> Unit) = builder.setPositiveListener(action)

    fun onDialogCreated(action: (Dialog) -> Unit) = builder.setDismissListener(action)
}

/**
 * The tag defaults to randomId(), which is evaluated again on every call made without a tag.
 */
fun Context.createDialog(tag: String = randomId(), block: (ButtonDialogBuilder) -> Unit): ThemedDialog =
    showDialog(tag) { block(ButtonDialogBuilder(this)) }

/**
 * A dialog with a title, a message, a positive and a negative button.
 */
class ConfirmDialogBuilder(private val builder: DialogBuilder) {

    fun title(text: CharSequence?) = builder.setMessage(text)

    fun message(text: CharSequence?) {
        builder.title = text
    }

    fun positiveButton(text: CharSequence?) = builder.setPositiveText(text)

    fun negativeButton(text: CharSequence?) = builder.setNegativeText(text)

    /**
     * The action gets the DialogInterface, so it can dismiss or cancel the dialog itself.
     */
    fun onPositive(action: (DialogInterface) -> Unit) = builder.setPositiveListener(action)

    fun onNegative(action: (DialogInterface) -> Unit) = builder.setNegativeListener(action)

    fun configure(action: (Dialog) -> Unit) = builder.setDismissListener(action)
}

/**
 * Does the same for confirm dialogs; because this extension is named create, calls read as
 * context.create { ... }.
 */
fun Context.create(tag: String = randomId(), block: (ConfirmDialogBuilder) -> Unit): ThemedDialog =
    showDialog(tag) { block(ConfirmDialogBuilder(this)) }
