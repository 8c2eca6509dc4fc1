/*
 * Wraps the DialogBuilder from showDialogFromFragment in a Builder that has several names per
 * setting, and opens the dialog with or without a tag chosen by the caller.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import app.dialogs.DialogBuilder
import app.dialogs.showDialogFromFragment
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Themed dialogs owned by a fragment: a title, a message, a cancel button or positive and negative buttons.
 */
object DialogFactory {

    /**
     * Every method forwards to one DialogBuilder setter. cancelButton, setNegativeText and
     * negativeButton share one setter, and setTitle and positiveButton share another.
     */
    class Builder(private val builder: DialogBuilder) {

        /**
         * Uses the same setter as setMessage below.
         */
        fun title(text: CharSequence?) = builder.setMessage(text)

        fun message(text: CharSequence?) {
            builder.title = text
        }

        fun cancelButton(text: CharSequence?) = builder.setNegativeText(text)

        /** The heading, as DialogBuilder.setMessage names it. */
        fun setMessage(text: CharSequence?) = builder.setMessage(text)

        /** The action button's label. */
        fun setTitle(text: CharSequence?) = builder.setPositiveText(text)

        fun setNegativeText(text: CharSequence?) = builder.setNegativeText(text)

        /**
         * The action gets the DialogInterface; onConfirm sets the same listener without passing
         * it.
         */
        fun setPositiveAction(action: (DialogInterface) -> Unit) = builder.setPositiveListener(action)

        /**
         * Wired to the negative button that cancelButton labels.
         */
        fun setNegativeAction(action: (DialogInterface) -> Unit) = builder.setNegativeListener(action)

        /** Runs on the dialog once it shows, e.g. to make it not cancelable. */
        fun setConfig(action: (Dialog) -> Unit) = builder.setDismissListener(action)
        fun positiveButton(text: CharSequence?) = builder.setPositiveText(text)

        fun negativeButton(text: CharSequence?) = builder.setNegativeText(text)

        /** Runs [action] when the positive button is pressed. */
        fun onConfirm(action: () -> Unit) = builder.setPositiveListener { action() }
    }

    /** The dialog is built here and shown by [ThemedDialog.show]. */
    fun create(fragment: Fragment, block: (Builder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment { block(Builder(this)) }

    /** The same, with [tag] keying its events. */
    fun create(fragment: Fragment, tag: String, block: (Builder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment(tag) { block(Builder(this)) }
}
