/*
 * Builds a DateTimePicker for this view, which must be attached so that attachDatePicker finds a
 * lifecycle owner.
 */
package ui.picker

import android.view.View
import timepicker.createTimePickerDialog

fun View.createDateTimePicker(): DateTimePicker {
    return DateTimePicker(
        datePickerDialog = attachDatePicker(this),
        timePickerDialog = createTimePickerDialog()
    )
}
