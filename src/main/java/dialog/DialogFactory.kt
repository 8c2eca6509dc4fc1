/*
 * Lets a fragment open a themed dialog and set up the raw DialogBuilder that
 * showDialogFromFragment provides.
 */
package dialog

import androidx.fragment.app.Fragment
import app.dialogs.DialogBuilder
import app.dialogs.showDialogFromFragment
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Themed dialogs owned by a fragment, whose [block] sets their texts and button actions; shown by
 * [ThemedDialog.show].
 */
object DialogFactory {

    /**
     * block gets the builder as a plain argument rather than as its receiver.
     */
    fun create(fragment: Fragment, block: (DialogBuilder) -> Unit): ThemedDialog =
        fragment.showDialogFromFragment { block(this) }
}
