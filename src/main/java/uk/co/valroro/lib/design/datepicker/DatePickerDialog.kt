/*
 * pickDate stores the callback in a field that the picker's OK listener reads only when tapped,
 * and onStateChanged clears that field on ON_DESTROY, so a picker left open past its owner's end
 * delivers nothing.
 */
package uk.co.valroro.lib.design.datepicker

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Picks a day, from today on, in the Material date picker shown in [fragmentManager]. It follows the lifecycle of
 * the view it was made for: a picker still open when that lifecycle ends no longer answers.
 */
class DatePickerDialog(private val fragmentManager: FragmentManager) : LifecycleEventObserver {

    /**
     * One callback serves every picker: a second pickDate replaces it, so an earlier picker that
     * is still open delivers to the newer callback.
     */
    private var onDateSelected: ((LocalDate) -> Unit)? = null

    /** Opens the picker on today; the chosen day goes to [onDateSelected], a cancelled picker calls nothing. */
    fun pickDate(onDateSelected: (LocalDate) -> Unit) {
        this.onDateSelected = onDateSelected
        val today = MaterialDatePicker.todayInUtcMilliseconds()
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(today)
            .setCalendarConstraints(CalendarConstraints.Builder().setStart(today).setValidator(DateValidatorPointForward.now()).build())
            .build()
        // The selection is midnight UTC of the chosen day, so it is read in UTC; read in a zone
        // behind UTC, it would give the day before.
        picker.addOnPositiveButtonClickListener { millis ->
            this.onDateSelected?.invoke(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
        }
        picker.show(fragmentManager, TAG)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) onDateSelected = null
    }

    private companion object {
        const val TAG = "date_picker"
    }
}
