/*
 * Makes a dialog dismissable only through its buttons, not by outside touch or cancel.
 */
package uk.co.valroro.domain.wall.addpost

import android.app.Dialog

internal object DialogConfigurer : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) = dialog.run {
        setCanceledOnTouchOutside(false)
        setCancelable(false)

    }
}
