/*
 * Recolours an already inflated Material date picker with WallColorPalette colours, finding its
 * inner views by resource name. Each lookup that finds nothing is skipped, so a missing view just
 * stays unstyled. It hides the header toggle, widens the header, colours the title, buttons and
 * weekday labels, then hands seven b_2 colour groups to the month and year lists. Call it only
 * once the picker's view tree exists.
 */
package ui.picker

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.o_2
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.b_2
import com.google.android.material.datepicker.q_2
import ui.theme.wall.WallColorPalette
import ui.theme.wall.findViewByName

object CalendarStyler {

    // The Material date picker's internal views are looked up by their resource names
    fun styleCalendar(view: View) {
        // All colours come from a palette built from this view's context.
        val wallColorPalette = WallColorPalette(view.context)
        view.setBackgroundColor(wallColorPalette.wallBackground.defaultColor)
        view.findViewByName<o_2>("mtrl_picker_header_toggle")?.visibility = View.GONE
        view.findViewByName<ViewGroup>("mtrl_picker_header")?.updateLayoutParams {
            width = MATCH_PARENT
            height = WRAP_CONTENT
        }
        view.findViewByName<TextView>("mtrl_picker_title_text")?.setTextColor(wallColorPalette.wallTint)
        view.findViewByName<TextView>("mtrl_picker_header_selection_text")?.apply {
            // The cast throws unless the parent is a FrameLayout. Inside apply, gravity is the
            // TextView's own text gravity, and assigning the same params again requests a new
            // layout.
            val lParams = this.layoutParams as FrameLayout.LayoutParams
            gravity = Gravity.BOTTOM
            layoutParams = lParams
            setTextColor(wallColorPalette.wallText)
        }
        view.findViewByName<TextView>("cancel_button")?.setTextColor(wallColorPalette.wallText)
        view.findViewByName<TextView>("confirm_button")?.setTextColor(wallColorPalette.wallTint)
        view.findViewByName<MaterialButton>("month_navigation_fragment_toggle")?.apply {
            setTextColor(wallColorPalette.wallText)
            setBackgroundTintList(wallColorPalette.wallBackground)
            setIconTint(wallColorPalette.wallText)
        }
        view.findViewByName<MaterialButton>("month_navigation_previous")?.apply {
            setBackgroundTintList(wallColorPalette.wallBackground)
            setIconTint(wallColorPalette.wallText)
        }
        view.findViewByName<MaterialButton>("month_navigation_next")?.apply {
            setBackgroundTintList(wallColorPalette.wallBackground)
            setIconTint(wallColorPalette.wallText)
        }
        view.findViewByName<GridView>("mtrl_calendar_days_of_week")?.apply {
            // Only weekday cells that exist at this moment are coloured, and each child is cast to
            // TextView.
            for (child in 0 until childCount) {
                (getChildAt(child) as TextView).setTextColor(wallColorPalette.wallText)
            }
        }
        styleRecyclerViews(wallColorPalette, view)
    }

    private fun styleRecyclerViews(wallColorPalette: WallColorPalette, view: View) {
        // Seven b_2 objects are passed in order, each built from a palette triple. The first three
        // triples repeat as the fourth to sixth: background/text/background, tint/background/tint
        // and background/text/text. The seventh uses faded text, as background/faded/background.
        val listener = b_2.a_2(
            b_2(
                wallColorPalette.wallBackground,
                wallColorPalette.wallText,
                wallColorPalette.wallBackground
            ),
            b_2(
                wallColorPalette.wallTint,
                wallColorPalette.wallBackground,
                wallColorPalette.wallTint
            ),
            b_2(
                wallColorPalette.wallBackground,
                wallColorPalette.wallText,
                wallColorPalette.wallText
            ),
            b_2(
                wallColorPalette.wallBackground,
                wallColorPalette.wallText,
                wallColorPalette.wallBackground
            ),
            b_2(
                wallColorPalette.wallTint,
                wallColorPalette.wallBackground,
                wallColorPalette.wallTint
            ),
            b_2(
                wallColorPalette.wallBackground,
                wallColorPalette.wallText,
                wallColorPalette.wallText
            ),
            b_2(
                wallColorPalette.wallBackground,
                wallColorPalette.wallTextFaded,
                wallColorPalette.wallBackground
            ),
        )

        // The month list and the year list get the same listener, through f and h.
        view.findViewByName<RecyclerView>("mtrl_calendar_months")?.let {
            q_2.d.c(it).f(listener)
        }
        view.findViewByName<RecyclerView>("mtrl_calendar_year_selector_frame")?.let {
            q_2.d.c(it).h(listener)
        }
    }
}
