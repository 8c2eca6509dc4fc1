/*
 * Fragment extension that builds one display item per requested MediaSource, in the EnumSet's
 * declaration order, and returns the dialog built by a MediaPickerController.
 */
package app.dialog

import androidx.fragment.app.Fragment
import app.styling.customTheme
import uk.co.valroro.lib.dialog.ThemedDialog
import java.util.EnumSet

fun Fragment.showMediaPicker(
    tag: String, items: EnumSet<MediaSource>,
    onItemSelected: (MediaSource) -> Unit
): ThemedDialog {
    val themeManager = this.customTheme()
    val mediaPickerController = MediaPickerController(this, themeManager, onItemSelected)
    val factory = MediaItem2.MediaItemFactory(requireContext())
    val models = items.map { factory.createItem(it) }
    return mediaPickerController.createDialog(tag, models)
}
