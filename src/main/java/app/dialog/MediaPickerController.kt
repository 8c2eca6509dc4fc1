/*
 * Builds a themed dialog that holds a ListView of media items. Tapping a row passes that row's
 * MediaSource to the supplied callback, then dismisses the dialog.
 */
package app.dialog

import android.graphics.drawable.ColorDrawable
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.dialogs.DialogFactory2
import app.drawables.ThemeManager
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

class MediaPickerController(
    private val fragment: Fragment,
    private val customTheme: ThemeManager,
    private val onItemSelected: ((MediaSource)-> Unit)
) {

    fun createDialog(tag: String, models: List<MediaItem2>): ThemedDialog {

        val postTextColor = customTheme.getColor("post_text")
        val ctx = fragment.requireView().context
        // Declared before the builder lambda so the click listener can reach the dialog. It is
        // only assigned after createDialog returns, so a click handled before then sees null and
        // skips the dismissal.
        var dialog: ThemedDialog? = null
        dialog = DialogFactory2.createDialog(fragment, tag) { builder ->
            builder.setFooterText(ctx.getString(R.string.media_select))
            builder.setCustomView { view ->
                view.addView(ListView(ctx).apply {
                    adapter = ArrayAdapter(ctx, R.layout.dialog_simple_list_item, models)
                    // The divider uses the post_text theme color read above.
                    setDivider(ColorDrawable(postTextColor))
                    setOnItemClickListener { parent, view, position, id ->
                        onItemClicked(parent, position)
                        dialog?.dismissExisting()
                    }
                })
            }
            builder.setNegativeAction {
                it.dismiss()
            }
            builder.setMessage(ctx.getText(R.string.close_button))
        }
        return dialog
    }

    /**
     * Looks the row up through the adapter. An item that is not a MediaItem2 is ignored, and the
     * callback is not invoked.
     */
    private fun onItemClicked(parent: AdapterView<*>, position: Int) {
        val item = parent.getItemAtPosition(position) as? MediaItem2
        item?.let { onItemSelected.invoke(it.item) }
    }
}
