package ui.picker

import android.view.View
import androidx.lifecycle.i0_2
import ui.theme.wall.findFragmentManager
import uk.co.valroro.lib.design.datepicker.DatePickerDialog

fun attachDatePicker(view: View): DatePickerDialog {
    // Fails fast when the view has no lifecycle owner, which happens when it is not attached to a
    // window.
    val lifecycle = i0_2.a(view)
        ?: throw IllegalArgumentException("make sure view attached to the window")

    return DatePickerDialog(view.findFragmentManager()).also {
        // The dialog observes the view's lifecycle.
        lifecycle.h().a(it)
    }
}
