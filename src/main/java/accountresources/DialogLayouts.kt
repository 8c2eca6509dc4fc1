/*
 * Names the layout that the delete-account confirmation dialog inflates. Each access reads it from
 * R.
 */
package accountresources

import uk.co.valroro.cvgnation.R

/** The delete-account dialogs' layouts (app.account.delete.AccountDialogs). */
object DialogLayouts {
    val password_dialog: Int get() = R.layout.dialog_delete_account_confirm
}
