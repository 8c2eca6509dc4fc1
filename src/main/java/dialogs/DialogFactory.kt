package dialogs

import androidx.fragment.app.Fragment
import app.dialogs.DialogBuilder
import app.dialogs.showDialogFromFragment
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Themed dialogs owned by a fragment: a title, a message, a cancel button or positive and negative buttons.
 */
object DialogFactory {

    class Builder(private val builder: DialogBuilder) {

        fun title(text: CharSequence?) = builder.setMessage(text)

        fun message(text: CharSequence?) {
            builder.title = text
        }

        fun cancelButton(text: CharSequence?) = builder.setNegativeText(text)

        fun positiveButton(text: CharSequence?) = builder.setPositiveText(text)

        fun negativeButton(text: CharSequence?) = builder.setNegativeText(text)

        /** Runs [action] when the positive button is pressed. */
        fun onConfirm(action: () -> Unit) = builder.setPositiveListener { action() }
    }

    /** The dialog is built here and shown by [ThemedDialog.show]. */
    fun create(fragment: Fragment, block: (Builder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment { block(Builder(this)) }

    /** The same, under [tag], so a dialog shown again after the screen is recreated is the same one. */
    fun create(fragment: Fragment, tag: String, block: (Builder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment(tag) { block(Builder(this)) }
}
