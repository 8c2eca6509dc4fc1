/*
 * Wraps ThemedDialog.Builder so callers set texts and actions by their own names, each forwarding
 * to one builder method. Positive text goes to the builder's title, negative text to its message,
 * message to its footer text, and the dismiss listener to its show action. The button and
 * click-listener aliases, and configure, call those same setters.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import uk.co.valroro.lib.dialog.ThemedDialog

class DialogBuilder(private val builder: ThemedDialog.Builder) {

    /**
     * Kept here instead of on the wrapped builder; createBuilder reads it when the custom text
     * view is inflated.
     */
    var title: CharSequence? = null

    val positiveListener get() = builder.positiveAction

    val negativeListener get() = builder.negativeAction

    val dismissListener get() = builder.showAction

    fun setPositiveText(value: CharSequence?) = builder.setTitle(value)

    fun setNegativeText(value: CharSequence?) = builder.setMessage(value)

    fun setPositiveListener(value: ((DialogInterface) -> Unit)?) {
        builder.setPositiveAction(value)
    }

    fun setNegativeListener(value: ((DialogInterface) -> Unit)?) {
        builder.setNegativeAction(value)
    }

    fun setDismissListener(value: ((Dialog) -> Unit)?) {
        builder.setShowAction(value)
    }

    fun setMessage(value: CharSequence?) = builder.setFooterText(value)

    /** The names the post composer's confirm dialog sets them under. */
    @JvmName("setTitleText")
    fun setTitle(value: CharSequence?) { title = value }

    fun setPositiveButton(value: CharSequence?) = setPositiveText(value)

    fun setNegativeButton(value: CharSequence?) = setNegativeText(value)

    fun setPositiveClickListener(value: ((DialogInterface) -> Unit)?) = setPositiveListener(value)

    fun setNegativeClickListener(value: ((DialogInterface) -> Unit)?) = setNegativeListener(value)

    /** Applied to the dialog when it shows. */
    fun configure(value: ((Dialog) -> Unit)?) = setDismissListener(value)
}
