/*
 * Creates a TimePickerDialog on the view's fragment manager and registers it as an observer of the
 * view's lifecycle.
 */
package timepicker

import android.view.View

import androidx.lifecycle.findViewTreeLifecycleOwner

import ui.theme.wall.findFragmentManager

import uk.co.valroro.lib.design.timepicker.TimePickerDialog

/**
 * Throws IllegalArgumentException when no lifecycle owner is found, such as before attachment.
 */
internal fun View.createTimePickerDialog(): TimePickerDialog =
    findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
        TimePickerDialog(findFragmentManager()).also { dialog ->
            lifecycleOwner.lifecycle.addObserver(dialog)
        }
    } ?: throw IllegalArgumentException("make sure view attached to the window")
