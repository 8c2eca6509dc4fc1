/*
 * Resource ids of the themed dialog's views, read from R on each access.
 */
package dialogs

import uk.co.valroro.cvgnation.R

object DialogViewIds {
    val title: Int get() = R.id.dialog_title
    val content: Int get() = R.id.dialog_content
    val action: Int get() = R.id.dialog_action
    val cancel: Int get() = R.id.dialog_cancel
    /**
     * Same id as action.
     */
    val positiveButton: Int get() = R.id.dialog_action
}
