/*
 * Restyles a standard preference row as it binds. The whole row gets the ripple background from
 * the app component, title and summary get the post text color, and the divider above is
 * suppressed.
 */
package uk.co.valroro.ui.preferences

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.styling.appComponent
import app.util.TextStyler
import app.theme.ColorRole

class DisciplePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val ranges = context.appComponent.drawable("post_background_ripple")
        val postTextColor = ColorRole.POST_TEXT.colorInt(context)

        holder.isDividerAllowedAbove = false
        holder.itemView.background = ranges

        // Nullable casts let layouts without a title or summary view skip that styling instead of
        // failing.
        val title = holder.itemView.findViewById<View>(android.R.id.title) as TextView?
        val summary = holder.itemView.findViewById<View>(android.R.id.summary) as TextView?

        title?.apply {
            TextStyler.applyTextColor(this, postTextColor)
        }

        summary?.apply {
            TextStyler.applyTextColor(this, postTextColor)
            // Lets links in the summary text respond to taps; clickable and focusable are set so
            // the summary view receives those touches.
            movementMethod = LinkMovementMethod.getInstance()

            isClickable = true
            isFocusable = true
        }
    }
}
