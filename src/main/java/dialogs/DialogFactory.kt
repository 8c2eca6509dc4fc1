package dialogs

import androidx.fragment.app.Fragment
import app.dialogs.DialogBuilder
import app.dialogs.showDialogFromFragment
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Themed dialogs owned by a fragment: a title, a message and one cancel button.
 */
object DialogFactory {

    class Builder(private val builder: DialogBuilder) {

        fun title(text: CharSequence?) = builder.setMessage(text)

        fun message(text: CharSequence?) {
            builder.title = text
        }

        fun cancelButton(text: CharSequence?) = builder.setNegativeText(text)
    }

    /** The dialog is built here and shown by [ThemedDialog.show]. */
    fun create(fragment: Fragment, block: (Builder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment { block(Builder(this)) }
}
