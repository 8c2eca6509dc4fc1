/*
 * pickTime keeps the callback in a field that the picker's OK listener reads only when tapped, so
 * onStateChanged can clear it on ON_DESTROY; a second observer, on the picker's own lifecycle,
 * styles the picker's view each time it starts.
 */
package uk.co.valroro.lib.design.timepicker

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.time.LocalTime
import timepicker.TimePickerStyler

/**
 * Picks a time of day in the Material time picker shown in [fragmentManager], starting at the next full hour. It
 * follows the lifecycle of the view it was made for: a picker still open when that lifecycle ends no longer answers.
 */
class TimePickerDialog(private val fragmentManager: FragmentManager) : LifecycleEventObserver {

    private var onTimeSelected: ((LocalTime) -> Unit)? = null

    /** The chosen time goes to [onTimeSelected]; a cancelled picker calls nothing. */
    fun pickTime(onTimeSelected: (LocalTime) -> Unit) {
        this.onTimeSelected = onTimeSelected
        // Opens in 24-hour format on the next whole hour in the device's zone: at 14:37 it shows
        // 15:00, and at 23:10 the modulo wraps the hour to 00:00.
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour((LocalTime.now().hour + 1) % 24)
            .setMinute(0)
            .build()
        // Hour and minute are read from the picker at the moment OK is tapped, not when the picker
        // was built.
        picker.addOnPositiveButtonClickListener { this.onTimeSelected?.invoke(LocalTime.of(picker.hour, picker.minute)) }
        // Styled in the wall's colours once its view is made.
        picker.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) picker.view?.let { TimePickerStyler.applyTheme(it) }
        })
        picker.show(fragmentManager, TAG)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) onTimeSelected = null
    }

    private companion object {
        const val TAG = "time_picker"
    }
}
