/*
 * Gives the view ids inside the delete-account confirmation layout. Code looking up those views
 * therefore goes through one object instead of R directly.
 */
package accountresources

import uk.co.valroro.cvgnation.R

/** The views of the delete-account confirmation dialog (DialogLayouts.password_dialog). */
object ResourceIds {
    val confirm_field: Int get() = R.id.delete_confirm_field
    val progress: Int get() = R.id.delete_confirm_progress
    val content: Int get() = R.id.delete_confirm_content
}
