/*
 * Draws one day cell of a date picker's month grid, in place of the base view's drawMonthDay. A
 * filled circle goes behind the selected day, and a small dot goes below each highlighted day that
 * is not selected. The number's typeface and colour are then chosen by priority, and the number is
 * drawn in the controller's locale. dayNumberPaint is shared across cells, so every call sets both
 * its typeface and its colour before drawing, and no cell inherits another's style.
 */
package app.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import uk.co.valroro.theme.widget.materialdatetimepicker.date.DatePickerController;
import uk.co.valroro.theme.widget.materialdatetimepicker.date.MonthView;

public class CustomDayView extends MonthView {

    public CustomDayView(Context context, AttributeSet attrs, DatePickerController controller) {
        super(context, attrs, controller);
    }

    @Override
    public void drawMonthDay(Canvas canvas,
                  int year,
                  int month,
                  int day,
                  int x,
                  int y,
                  int startX,
                  int stopX,
                  int startY,
                  int stopY) {

        if (selectedDay == day) {
            // The circle is raised by a third of the text size so that it centres on the digits,
            // because y is the text baseline.
            canvas.drawCircle(x, y - (DAY_TEXT_SIZE / 3), SELECTED_CIRCLE_RADIUS, circlePaint);
        }

        if (isHighlighted(year, month, day) && selectedDay != day) {
            canvas.drawCircle(x, y + DAY_TEXT_SIZE - HIGHLIGHT_DOT_OFFSET, HIGHLIGHT_DOT_RADIUS, circlePaint);
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else {
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        // Colour priority runs out-of-range, then selected, then today, then highlighted or plain.
        // A selected day that is out of range is drawn in the disabled colour and is not bolded
        // here.
        if (controller.isOutOfRange(year, month, day)) {
            dayNumberPaint.setColor(themeColors.disabledDayColor());
        } else if (selectedDay == day) {
            // Selected days skip the highlight branch and get the normal typeface there, so bold
            // must be set again at this point.
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            dayNumberPaint.setColor(themeColors.selectedDayColor());
        } else if (hasToday && today == day) {
            dayNumberPaint.setColor(themeColors.todayColor());
        } else {
            dayNumberPaint.setColor(isHighlighted(year, month, day) ? themeColors.highlightedDayColor() : themeColors.dayColor());
        }

        // Formatting with the controller's locale makes the digits follow that locale rather than
        // the device default.
        canvas.drawText(String.format(controller.getLocale(), "%d", day), x, y, dayNumberPaint);
    }
}
