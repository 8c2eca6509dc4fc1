/*
 * Lets the switch preference title wrap. On each bind both dividers are turned off, the row gets
 * the ripple background, and the title is colored post_text and made multi-line through
 * TextStyler.
 */
package uk.co.valroro.ui.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import app.styling.appComponent
import app.util.TextStyler

/** A [SwitchPreference] that allows multiple lines */
class MultiLineSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : SwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.isDividerAllowedBelow = false
        holder.isDividerAllowedAbove = false
        holder.itemView.background = context.appComponent.drawable("post_background_ripple")

        // With the null-safe cast, a layout without a title view gets only the background and
        // divider changes.
        val title = holder.itemView.findViewById<View>(android.R.id.title) as TextView?
        title?.apply {
            // Color is set directly on the TextView here, not through TextStyler.applyTextColor as
            // the other preferences do.
            setTextColor(this@MultiLineSwitchPreference.context.appComponent.color("post_text"))
            TextStyler.setMultiLine(this, true)
        }
    }
}
