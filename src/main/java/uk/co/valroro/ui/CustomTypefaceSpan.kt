/*
 * Draws and measures its span with a given Typeface, faking bold or italic when the paint's
 * previous typeface had a style the new one lacks.
 */
package uk.co.valroro.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String?, private val typeface: Typeface?) : TypefaceSpan(family) {
    private fun applyTypeface(paint: Paint, tf: Typeface?) {
        val oldStyle: Int
        val oldTypeface: Typeface? = paint.typeface
        oldStyle = oldTypeface?.style ?: 0
        // Styles the old typeface had but tf lacks; e.g. old BOLD_ITALIC with tf BOLD leaves
        // ITALIC, so only the skew is faked.
        val fake = oldStyle and tf!!.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }
}
