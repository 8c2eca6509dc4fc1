package com.google.android.material.timepicker

import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.google.android.material.chip.Chip
import timber.log.Timber
import java.lang.reflect.Field

/**
 * Contains helper functions for using reflection to modify Material TimePicker views.
 *
 * @property timePickerView View to use for reflection to get internals.
 */
class l_2
private constructor(private val timePickerView: TimePickerView) {
  // Clock face view, read through reflection on first use.
  private val clockFaceViewLazy: Lazy<ClockFaceView?> =
      lazy {
        // Cached after the first read, so a clock face swapped into the picker later is not seen;
        // a failed lookup is cached as null too.
        clockFaceField?.get(timePickerView) as? ClockFaceView
      }
  private val clockFaceView: ClockFaceView?
    get() = clockFaceViewLazy.value

  // Minute chip read through reflection, or null if it is unavailable.
  val minuteChip: Chip?
    get() = minuteViewField?.get(timePickerView) as? Chip

  // Hour chip read through reflection, or null if it is unavailable.
  val hourChip: Chip?
    get() = hourViewField?.get(timePickerView) as? Chip

  // Sets the clock face background color and redraws it.
  fun setClockFaceColor(color: Int) {
    clockFaceView?.setBackgroundColor(color)
    clockFaceView?.invalidate()
  }

  // Applies the text color to the clock face and its labels and updates the gradient colors.
  fun setColorStateList(colorStateList: ColorStateList) {
    // Nothing is changed when the clock face could not be read.
    val clockFaceView = clockFaceView ?: return
    textColorField?.set(clockFaceView, colorStateList)
    // The first two gradient stops use the selected color, the last one the default color.
    val gradientColor1 =
        colorStateList.getColorForState(
            intArrayOf(android.R.attr.state_selected),
            colorStateList.defaultColor
        )
    // The array is mutated in place rather than replaced, so the clock face sees the new colors
    // through its own reference; if the field is missing or not an IntArray, the text color set
    // above stays but child labels are left unchanged.
    val newColors = gradientColorsField?.get(clockFaceView) as? IntArray ?: return

    // Assumes the gradient array holds at least three entries; a shorter array throws here.
    newColors[0] = gradientColor1
    newColors[1] = gradientColor1
    newColors[2] = colorStateList.defaultColor
    var i = 0
    // Only direct children are recolored; labels nested deeper keep their old color.
    while (i < clockFaceView.childCount) {
      if (clockFaceView.getChildAt(i) is TextView) {
        val tv: TextView = clockFaceView.getChildAt(i) as TextView
        tv.setTextColor(colorStateList)
      }
      i++
    }
  }

  // Sets the color of the clock hand's paint.
  fun setClockHandColor(color: Int) {
    val clockHandView = clockHandViewField?.get(timePickerView) as? ClockHandView
    // Null at any step (hand view, field, or a non-Paint value) makes the color change a silent
    // no-op.
    val clockHandPaintField = clockHandView?.let { paintField?.get(it) as? Paint }
    // No invalidate follows, so the new color shows on the next redraw.
    clockHandPaintField?.color = color
  }

  // Field lookups are shared by all instances and attempted once per process; failures are logged
  // and not retried.
  companion object {
    // Reflective fields, resolved lazily; null when a lookup fails.
    private val minuteViewField: Field? by
        lazy {
          try {
            // Depends on the declared member name in TimePickerView; a renamed member makes this
            // field null and its chip getter return null.
            val field = TimePickerView::class.java.getDeclaredField("E")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "minuteView")
            null
          }
        }
    private val hourViewField: Field? by
        lazy {
          try {
            val field = TimePickerView::class.java.getDeclaredField("F")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "hourView")
            null
          }
        }
    private val clockHandViewField: Field? by
        lazy {
          try {
            val field = TimePickerView::class.java.getDeclaredField("G")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "clockHandView")
            null
          }
        }
    private val clockFaceField: Field? by
        lazy {
          try {
            val field = TimePickerView::class.java.getDeclaredField("H")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "clockFace")
            null
          }
        }
    private val paintField: Field? by
        lazy {
          try {
            val field = ClockHandView::class.java.getDeclaredField("p")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "paint")
            null
          }
        }
    private val gradientColorsField: Field? by
        lazy {
          try {
            val field = ClockFaceView::class.java.getDeclaredField("M")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "gradientColors")
            null
          }
        }
    private val textColorField: Field? by
        lazy {
          try {
            val field = ClockFaceView::class.java.getDeclaredField("U")
            field.isAccessible = true
            field
          } catch (e: Exception) {
            Timber.w(e, "Failed to get " + "textColor")
            null
          }
        }

    // Wraps the given view, which must be a TimePickerView.
    fun createHelper(timePickerView: View) = l_2(timePickerView as TimePickerView)
  }
}
