/*
 * Reads the themed dialog's layout id from R on each access.
 */
package dialogs

import uk.co.valroro.cvgnation.R

object DialogLayout {
    val themed: Int get() = R.layout.dialog_themed
}
