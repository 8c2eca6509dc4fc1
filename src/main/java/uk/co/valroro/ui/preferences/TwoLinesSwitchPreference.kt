/*
 * On each bind, turns off both dividers and gives the title a color state list. The title shows
 * the post text color when enabled and that color passed through ColorHelper.adjustAlpha when
 * disabled.
 */
package uk.co.valroro.ui.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import app.styling.ColorHelper
import app.theme.ColorRole

/** A [SwitchPreference] whose title may span two lines and is dimmed when disabled */
class TwoLinesSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : SwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private const val disabledColorTintAlpha = 178
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val itemView = holder.itemView

        holder.isDividerAllowedAbove = false
        holder.isDividerAllowedBelow = false

        // Non-null cast: the bound layout must contain android.R.id.title, or binding throws.
        val title = itemView.findViewById<View>(android.R.id.title) as TextView

        val color = ColorRole.POST_TEXT.colorInt(context)
        title.apply {
            // State specs are matched in order, so the disabled entry must come first; the empty
            // spec matches any state and, placed first, would hide the disabled color.
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf()
                    ),
                    intArrayOf(
                        ColorHelper.adjustAlpha(color, disabledColorTintAlpha),
                        color
                    )
                )
            )
            // maxLines only caps the title at two once single-line mode is off.
            isSingleLine = false
            maxLines = 2
        }
    }
}
