/*
 * Creates a DatePickerDialog for the view's fragment manager and registers it on the lifecycle of
 * the view tree's owner.
 */
package ui.picker

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import ui.theme.wall.findFragmentManager
import uk.co.valroro.lib.design.datepicker.DatePickerDialog

fun attachDatePicker(view: View): DatePickerDialog {
    // Throws when the view has no lifecycle owner.
    val lifecycle = view.findViewTreeLifecycleOwner()
        ?: throw IllegalArgumentException("make sure view attached to the window")

    return DatePickerDialog(view.findFragmentManager()).also {
        lifecycle.lifecycle.addObserver(it)
    }
}
