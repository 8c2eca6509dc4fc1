/*
 * Shows a themed standby dialog for a live stream, with a custom message and an optional checkbox,
 * and passes the checkbox value to the caller when the positive action fires.
 */
package app.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.window.setImmersiveModeForActivity
import app.dialogs.configureDialog
import app.dialogs.createDialog
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

fun FragmentActivity.showStandbyDialog(
    message: CharSequence,
    forceStandby: Boolean,
    onStandby: (Boolean) -> Unit
): ThemedDialog {
    return createDialog("STANDBY_LIVE_STREAM") { builder ->
        builder.setFooterText(getString(R.string.standby_title))
        builder.setTitle(getString(R.string.standby))
        builder.setMessage(getString(R.string.cancel_button))
        builder.setCustomView { viewParent: ViewGroup ->
            val dialogView: View = LayoutInflater.from(viewParent.context).inflate(R.layout.dialog_disciple_standby, viewParent, false)
            dialogView.requireViewById<TextView>(R.id.message).text = message
            val checkbox = dialogView.requireViewById<CheckBox>(R.id.checkbox)
            // When standby is forced, the checkbox is hidden and pre-checked, so the callback
            // always receives true.
            checkbox.visibility = if (forceStandby) View.GONE else View.VISIBLE
            if (forceStandby) {
                checkbox.isChecked = true
            }
            // The positive action is set inside the view builder because it reads this inflated
            // checkbox, and immersive mode is switched back on before the callback runs.
            builder.setPositiveAction { setImmersiveModeForActivity(true); onStandby(checkbox.isChecked) }
            viewParent.addView(dialogView)
        }
        builder.configureDialog(this)
    }
}
