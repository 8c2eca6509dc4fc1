/*
 * Recolours a Material time picker with the wall palette, finding each view by its resource name
 * and skipping any that is not found. applyTheme covers the background, clock face and hand, hour
 * and minute chips, clock display, header and buttons, and hides the input mode toggle. The
 * private Chip.apply gives each chip separate selected and unselected colours. The result comes
 * from the last lookup: null when the OK button is missing, otherwise Unit.
 */
package timepicker

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.timepicker.l_2

import ui.theme.wall.WallColorPalette
import ui.theme.wall.findViewByIdName as findViewByName

internal object TimePickerStyler {

    fun applyTheme(view: View): Unit? {
        val colors = WallColorPalette(view.context)
        // set background
        view.setBackgroundColor(colors.wallBackground.defaultColor)

        // set time-picker colors
        val timePickerView = view.findViewByName<View>("material_timepicker_view")
        // Clock and chip colours are only applied when the picker view exists; each chip is also
        // optional.
        timePickerView?.let {
            val timePickerReflector = l_2.createHelper(it)
            timePickerReflector.hourChip?.apply(colors)
            timePickerReflector.minuteChip?.apply(colors)
            timePickerReflector.setClockHandColor(colors.wallDetailFaded.defaultColor)
            timePickerReflector.setClockFaceColor(colors.wallTextFaded.defaultColor)

            // ColorStateList takes the first matching state set, so the empty set that matches
            // every state must come last.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(),
            )
            // Both entries use wallText, so selected and unselected items end up the same colour.
            val colorPickerColors = intArrayOf(
                colors.wallText.defaultColor,
                colors.wallText.defaultColor,
            )
            val colorPickerChipsColor = ColorStateList(states, colorPickerColors)
            timePickerReflector.setColorStateList(colorPickerChipsColor)
        }

        // set display picker colors
        view.findViewByName<ViewGroup>("material_clock_display")?.apply {
            // The second child of the clock display is taken as the minutes field and is
            // recoloured only if it is a TextView.
            val minutesTextView = getChildAt(1) as? TextView
            minutesTextView?.setTextColor(colors.wallText)
        }

        // The header title uses the tint colour, like the OK button, while cancel and minutes use
        // plain wallText.
        view.findViewByName<TextView>("header_title")?.setTextColor(colors.wallTint)

        // hide time picker mode button
        view.findViewByName<MaterialButton>("material_timepicker_mode_button")
            ?.apply { setVisibility(View.GONE) }

        // set cancel button colors
        view.findViewByName<TextView>("material_timepicker_cancel_button")
            ?.setTextColor(colors.wallText)

        // set ok button colors
        return view.findViewByName<TextView>("material_timepicker_ok_button")?.setTextColor(colors.wallTint)
    }

    /**
     * Selected chips get a wallTextFaded background with wallBackground text; unselected chips get
     * wallBackgroundFaded with wallText, so the selected one reads as inverted.
     */
    private fun Chip.apply(colors: WallColorPalette) {
        // chip background color changes depending on states
        val chipBackgroundColors = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(),
        )
        // changes in the following order: chip selected or chip non selected
        val chipBackgroundHours = intArrayOf(
            colors.wallTextFaded.defaultColor,
            colors.wallBackgroundFaded.defaultColor,
        )

        // chip text color changes depending on states
        val chipTextColors = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(),
        )
        // changes in the following order: text chip selected or chip non selected
        val chipTextHours = intArrayOf(
            colors.wallBackground.defaultColor,
            colors.wallText.defaultColor,
        )
        val chipHourBackgroundColors = ColorStateList(chipBackgroundColors, chipBackgroundHours)
        val chipHourTextColor = ColorStateList(chipTextColors, chipTextHours)
        chipBackgroundColor = chipHourBackgroundColors
        setTextColor(chipHourTextColor)
    }
}
