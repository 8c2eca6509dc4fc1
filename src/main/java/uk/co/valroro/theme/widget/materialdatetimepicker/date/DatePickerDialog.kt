package uk.co.valroro.theme.widget.materialdatetimepicker.date

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A date picker shown as a dialog fragment. It opens on the given date; the month is zero-based,
 * as in Calendar.MONTH.
 */
class DatePickerDialog : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var callback: OnDateSetListener? = null
    private var onCancelListener: DialogInterface.OnCancelListener? = null
    private var year = 0
    private var monthOfYear = 0
    private var dayOfMonth = 0

    /** Called when the picker is closed without a date being set (back, or a tap outside it). */
    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        onCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (the device turned), the picker has no callback to hand a date to, so it closes.
        if (callback == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        android.app.DatePickerDialog(
            requireContext(),
            { _, year, monthOfYear, dayOfMonth -> callback?.onDateSet(this, year, monthOfYear, dayOfMonth) },
            year,
            monthOfYear,
            dayOfMonth
        )

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    companion object {
        fun newInstance(callback: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int): DatePickerDialog =
            DatePickerDialog().apply {
                this.callback = callback
                this.year = year
                this.monthOfYear = monthOfYear
                this.dayOfMonth = dayOfMonth
            }
    }
}
