/*
 * Styles an AppCompatImageView from StyleableAttrs.DImageView at construction. It covers the image
 * tint and drawable, plus the background resource, tint list, color attribute and alpha. It is the
 * fuller counterpart of DAppCompatImageView, which applies only the image tint and a background
 * resource.
 */
package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.resources.StyleableAttrs
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.setBackgroundTintList
import app.styling.setImageDrawableRes
import app.styling.setImageTint
import app.styling.withStyledAttributes

internal class DImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(
        context,
        attrs
) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DImageView) {
            it.setImageTint(this, 5)
            it.setBackgroundRes(this, 4)
            it.setBackgroundTintList(this, 2)
            it.setBackgroundColorAttr(this, 1)
            it.setBackgroundAlpha(this, 0)
            it.setImageDrawableRes(this, 3)
        }
    }
}
