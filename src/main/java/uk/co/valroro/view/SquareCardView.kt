/*
 * Lets the card measure normally, then sets the height to the measured width so the card stays
 * square by width.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class SquareCardView(
    context: Context, attrs: AttributeSet
) : CardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
