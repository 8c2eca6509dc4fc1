/*
 * Gives callers the resource ids of the error and display-name texts; each getter returns the id,
 * read from R on access, not the text.
 */
package strings

import uk.co.valroro.cvgnation.R

object AppStrings {
    val errorTitle: Int get() = R.string.error_title
    val genericErrorMessage: Int get() = R.string.error_generic
    val displayNameChangeUnavailableMessage: Int get() = R.string.display_name_change_unavailable_message
    val notAvailableTitle: Int get() = R.string.display_name_not_available_title
    val notAvailableMessage: Int get() = R.string.display_name_not_available_message
}
