package timepicker

import android.view.View

import androidx.lifecycle.ViewTreeLifecycleOwner

import ui.theme.wall.findFragmentManager

import uk.co.valroro.lib.design.timepicker.TimePickerDialog

/**
 * Only works once the view is attached, since the lifecycle owner comes from the view tree; a
 * detached view throws IllegalArgumentException.
 */
internal fun View.createTimePickerDialog(): TimePickerDialog =
    ViewTreeLifecycleOwner.get(this)?.let { lifecycleOwner ->
        TimePickerDialog(findFragmentManager(this)).also { dialog ->
            lifecycleOwner.lifecycle.a(dialog)
        }
    } ?: throw IllegalArgumentException("make sure view attached to the window")
