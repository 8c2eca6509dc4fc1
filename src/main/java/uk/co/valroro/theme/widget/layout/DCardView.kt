/*
 * Sets a CardView's background color from StyleableAttrs.DCardView during construction, optionally
 * faded by an alpha entry. A plain number is looked up through appComponent; other values are read
 * straight from the typed array.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import app.resources.StyleableAttrs
import app.styling.appComponent
import app.styling.withAlpha
import app.styling.withStyledAttributes

internal class DCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DCardView) { applyCardAttributes(it) }
    }

    private fun applyCardAttributes(array: TypedArray) {
        // With no color entry, the card keeps CardView's own background and the alpha entry is not
        // read.
        if (!array.hasValue(1)) return
        val alpha = array.getFloat(0, 1f)
        val colorStr = array.getString(1)!!

        // Plain numbers are resolved as theme colors; "#..." and "@..." values are read as colors directly
        val color = if (!colorStr.startsWith("#") && !colorStr.startsWith("@")) {
            appComponent(this).getColor(colorStr.toInt())
        } else {
            array.getColorStateList(1)!!.defaultColor
        }
        // Alpha defaults to 1f, and only values below 1 are applied: for example, 0.5 gives
        // withAlpha(0.5f, color).
        setCardBackgroundColor(if (alpha < 1f) withAlpha(alpha, color) else color)
    }
}
