/*
 * Asks for a date and then a time, and joins them into one LocalDateTime. The time dialog opens
 * only after a date is picked, and the callback runs only once both are picked.
 */
package ui.picker

import java.time.LocalDateTime
import uk.co.valroro.lib.design.datepicker.DatePickerDialog
import uk.co.valroro.lib.design.timepicker.TimePickerDialog

class DateTimePicker(
    private val datePickerDialog: DatePickerDialog,
    private val timePickerDialog: TimePickerDialog
) {
    fun pickDateTime(onDateTimeSelected: (LocalDateTime) -> Unit) {
        datePickerDialog.pickDate {
            timePickerDialog.pickTime { time ->
                onDateTimeSelected(LocalDateTime.of(it, time))
            }
        }
    }
}
