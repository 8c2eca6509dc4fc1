/*
 * Styles an AppCompatTextView from layout attributes at construction, covering text, link and
 * background colors, size, alpha and compound drawables. The class is open for subclassing. Its
 * override of setCompoundDrawablesWithIntrinsicBounds tints every compound drawable with the text
 * color in effect when that method runs.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.resources.StyleableAttrs
import app.styling.setBackground
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundTint
import app.styling.setCompoundDrawablesColor
import app.styling.setLinkTextColor
import app.styling.setTextColor
import app.styling.setTextColorRes
import app.styling.setTextSize
import app.styling.withStyledAttributes

open class DTextView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : AppCompatTextView(context, attr) {

    init {
        applyTextAttributes(attr)
    }

    fun applyTextAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DTextView) {
            it.setTextColor(this, 5)
            it.setLinkTextColor(this, 6)
            it.setTextSize(this, 1)
            it.setCompoundDrawablesColor(this, 3)
            it.setBackground(this, 4)
            // Slot 7 is applied after slot 5. When both are set, this call runs last.
            it.setTextColorRes(this, 7)
            it.setBackgroundTint(this, 2)
            it.setBackgroundAlpha(this, 0)
        }
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // The drawables are stored first so that compoundDrawables below returns the new ones.
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

        // Tint all compound drawables with the current text color
        val color = currentTextColor
        // SRC_IN keeps each drawable's alpha shape and replaces its color. The color is taken
        // once, so a later text-color change does not retint until this method runs again.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        // The array holds left, top, right and bottom. Empty positions are null and are skipped.
        compoundDrawables.forEach { drawable ->
            drawable?.apply {
                setColorFilter(colorFilter)
            }
        }
    }
}
