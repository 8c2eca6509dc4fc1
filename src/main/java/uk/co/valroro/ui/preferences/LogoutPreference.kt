/*
 * Binds a preference row with the ripple background and a title tinted with post_tint. Only the
 * divider above is turned off, leaving the one below to the preference defaults.
 */
package uk.co.valroro.ui.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.styling.appComponent
import app.util.TextStyler

/** The preference for logout. */
class LogoutPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.isDividerAllowedAbove = false
        holder.itemView.background = context.appComponent.drawable("post_background_ripple")

        // A missing title view is skipped through the nullable cast rather than throwing.
        val title = holder.itemView.findViewById<View>(android.R.id.title) as TextView?

        title?.apply {
            TextStyler.applyTextColor(this, this@LogoutPreference.context.appComponent.color("post_tint"))
        }
    }
}
