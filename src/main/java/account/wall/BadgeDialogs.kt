/*
 * Builds a themed dialog that shows one badge: its icon, name and description, inflated from a
 * layout into the dialog's custom view area. DialogFactory2 receives a builder callback, and the
 * badge view is only built inside setCustomView, when the dialog supplies its parent.
 */
package account.wall

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dialogs.DialogFactory2
import app.image.loadPicture
import app.profile.BadgeData
import app.styling.appComponent
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

object BadgeDialogs {

    fun createBadgeDialog(fragment: Fragment, badge: BadgeData): ThemedDialog {
        // The dialog name includes the badge name, so badges with different names get different
        // dialog names, e.g. "createBadgeDialog#Founder".
        val name = "createBadgeDialog#${badge.name}"
        return DialogFactory2.createDialog(fragment, name) { builder ->
            builder.setMessage(fragment.getString(R.string.cancel_button))
            builder.setCustomView { viewParent ->
                val inflater = LayoutInflater.from(viewParent.context)
                val view: View = inflater.inflate(R.layout.dialog_badge, viewParent, false)

                val image: ImageView = view.requireViewById(R.id.badgeIcon)
                val url = badge.iconUrl
                // The icon is hidden when the URL is null, empty or only whitespace.
                val visibility = if (url != null && !url.isBlank()) View.VISIBLE else View.GONE
                image.visibility = visibility
                if (url != null) {
                    val color: Int = fragment.appComponent().color("post_background")
                    url.loadPicture(viewParent.context, color, image)
                }

                view.requireViewById<TextView>(R.id.badge).apply {
                    // A blank name hides the name row, but its text is still set.
                    this.visibility = when (badge.name.isBlank()) {
                        true -> View.GONE
                        false -> View.VISIBLE
                    }
                    text = badge.name
                }
                view.requireViewById<TextView>(R.id.message).apply {
                    text = badge.description
                }
                viewParent.addView(view)
            }
        }
    }
}
