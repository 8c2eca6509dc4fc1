/*
 * Styles category headers as they bind. Dividers above and below are turned off, and the title, if
 * the layout has one, takes the wall_detail color from the app component.
 */
package uk.co.valroro.ui.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import app.styling.appComponent
import app.util.TextStyler

class DisciplePreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.preferenceCategoryStyle,
    defStyleRes: Int = 0
) : PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.isDividerAllowedAbove = false
        holder.isDividerAllowedBelow = false

        val title = holder.itemView.findViewById<View>(android.R.id.title) as TextView?

        title?.apply {
            // The qualified this reaches the preference's context, since inside apply the receiver
            // is the TextView.
            TextStyler.applyTextColor(this, this@DisciplePreferenceCategory.context.appComponent.color("wall_detail"))
        }
    }
}
