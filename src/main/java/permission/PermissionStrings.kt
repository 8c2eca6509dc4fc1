/*
 * String resource ids for the permission rationale's title and message.
 */
package permission

import uk.co.valroro.cvgnation.R

object PermissionStrings {
    val rationaleTitle: Int get() = R.string.permission_rationale_title
    val rationaleMessage: Int get() = R.string.permission_rationale_message
}
