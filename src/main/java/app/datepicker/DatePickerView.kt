/*
 * A ViewGroup that shows a paged day picker with previous-month and next-month arrow buttons
 * placed over it. On construction it adds the picker, moves the children of an inflated arrow
 * layout into itself, and registers itself for arrow clicks and page changes. Each page change or
 * arrow press re-evaluates which arrows are visible. onMeasure sizes the view from the picker
 * alone, and onLayout centres each arrow within the first or last cell of the first month view's
 * header band.
 */
package app.datepicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import post.DimensUtils
import post.PostColors
import androidx.core.view.ViewCompat
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.materialdatetimepicker.date.DatePickerController
import uk.co.valroro.theme.widget.materialdatetimepicker.date.DatePickerDialog

internal class DatePickerView(context: Context, private val controller: DatePickerController) : ViewGroup(context), View.OnClickListener, DayPickerView.OnPageListener {

    /**
     * Assigned in initViews, which init calls, so it is set before any other member uses it.
     */
    private lateinit var dayPicker: DayPickerView
    /**
     * Found by id after inflation. updateArrows, onLayout and onMeasure dereference both buttons
     * with !!, so the inflated layout must contain both ids.
     */
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private val themeColors: PostColors = PostColors(context)

    init {
        initViews()
    }

    override fun onPageChanged(position: Int) {
        updateArrows(position)
        dayPicker.onDateChanged()
    }

    fun initViews() {
        dayPicker = DefaultDayPickerView(context, controller)
        addView(dayPicker)
        val group = LayoutInflater.from(context).inflate(R.layout.mdtp_daypicker_group, this, false) as ViewGroup
        // Always takes index 0, because removing a child shifts the rest down. Each view is
        // detached from group before addView, since a view with a parent cannot be added
        // elsewhere.
        while (group.childCount > 0) {
            val view = group.getChildAt(0)
            group.removeViewAt(0)
            addView(view)
        }
        prevButton = findViewById(R.id.mdtp_previous_month_arrow)
        nextButton = findViewById(R.id.mdtp_next_month_arrow)
        prevButton?.setColorFilter(themeColors.quaternaryTint)
        nextButton?.setColorFilter(themeColors.quaternaryTint)
        // Only VERSION_1 gives the arrows a 16dp minimum width and height.
        if (controller.version === DatePickerDialog.Version.VERSION_1) {
            val arrowSize = DimensUtils.dpToPx(16f, resources)
            prevButton?.minimumHeight = arrowSize
            prevButton?.minimumWidth = arrowSize
            nextButton?.minimumHeight = arrowSize
            nextButton?.minimumWidth = arrowSize
        }
        prevButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        dayPicker.onPageListener = this
    }

    fun reset() {
        dayPicker.reset()
    }

    fun goToPosition(position: Int) {
        dayPicker.moveToPosition(position)
    }

    /**
     * With count 12 and the HORIZONTAL orientation, position 0 hides only the previous arrow and
     * position 11 hides only the next arrow. With any other orientation both arrows are hidden.
     */
    fun updateArrows(position: Int) {
        val isVertical = controller.orientation == DatePickerDialog.Orientation.HORIZONTAL
        val hasPrev = position > 0
        val hasNext = position < (dayPicker.count - 1)
        prevButton!!.visibility = if (isVertical && hasPrev) VISIBLE else INVISIBLE
        nextButton!!.visibility = if (isVertical && hasNext) VISIBLE else INVISIBLE
    }

    fun getMostVisiblePosition(): Int {
        return dayPicker.mostVisiblePosition
    }

    override fun onClick(v: View) {
        // Clicks from any other view return without effect.
        val increment = when (v) {
            nextButton -> +1
            prevButton -> -1
            else -> return
        }
        val position = dayPicker.mostVisiblePosition
        val toPosition = position + increment
        // Targets outside the pages are ignored. For example, a press on previous at position 0
        // would give -1.
        if (toPosition < 0 || toPosition >= dayPicker.count) return
        dayPicker.v1(toPosition)
        // Arrows are updated from the target position, not from a later read of
        // mostVisiblePosition.
        updateArrows(toPosition)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // In right-to-left layouts the arrows swap sides.
        val previous: ImageButton?
        val next: ImageButton?
        if (ViewCompat.A(this) == 1) {
            previous = nextButton
            next = prevButton
        } else {
            previous = prevButton
            next = nextButton
        }
        // The picker and both arrows are shifted down by this offset, which is zero for VERSION_1.
        val currentPaddingTop = if (controller.version === DatePickerDialog.Version.VERSION_1) 0
            else context.resources.getDimensionPixelSize(R.dimen.mdtp_date_picker_view_animator_padding_v2)
        val width = right - left
        val height = bottom - top
        dayPicker.layout(0, currentPaddingTop, width, height)
        // The header metrics come from the first child. The cast throws if that child is missing
        // or is not a SimpleMonthView.
        val child = dayPicker.getChildAt(0) as SimpleMonthView
        val monthHeight = child.monthHeight
        val cellWidth = child.cellWidth
        val edgePadding = child.edgePadding
        previous!!.let {
            val widthDiff = previous.measuredWidth
            val heightDiff = previous.measuredHeight
            // Centres the arrow vertically in the month header band. With monthHeight 100 and a
            // 40px button, the arrow sits 30px below the offset plus the child's top padding.
            val pl = currentPaddingTop + (monthHeight - heightDiff) / 2 + child.paddingTop
            // Centres the arrow within the first cell. With cellWidth 60, a 40px button and
            // edgePadding 8, the left edge is 18.
            val pr = (cellWidth - widthDiff) / 2 + edgePadding
            it.layout(pr, pl, pr + widthDiff, pl + heightDiff)
        }
        next!!.let {
            val widthDiff = next.measuredWidth
            val heightDiff = next.measuredHeight
            val pl = currentPaddingTop + (monthHeight - heightDiff) / 2 + child.paddingTop
            // Mirrors the left-hand calculation from the right edge, and pr is the arrow's right
            // edge.
            val pr = width - edgePadding - (cellWidth - widthDiff) / 2 - 2
            it.layout(pr - widthDiff, pl, pr, pl + heightDiff)
        }
    }

    /**
     * The arrows are measured AT_MOST the picker's size, so they are never larger than it and do
     * not add to this view's size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(dayPicker, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(dayPicker.measuredWidthAndState, dayPicker.measuredHeightAndState)
        val dayPickerWidth = dayPicker.measuredWidth
        val dayPickerHeight = dayPicker.measuredHeight
        val pickerWpfs = MeasureSpec.makeMeasureSpec(dayPickerWidth, MeasureSpec.AT_MOST)
        val pickerHpfs = MeasureSpec.makeMeasureSpec(dayPickerHeight, MeasureSpec.AT_MOST)
        prevButton!!.measure(pickerWpfs, pickerHpfs)
        nextButton!!.measure(pickerWpfs, pickerHpfs)
    }

}
