package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.resources.StyleableAttrs
import styling.setBackgroundAlpha
import styling.setBackgroundColorAttr
import styling.setBackgroundRes
import styling.setBackgroundTintList
import styling.setImageDrawableRes
import styling.setImageTint
import styling.withStyledAttributes

internal class DImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(
        context,
        attrs
) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        // Indices refer to StyleableAttrs.DImageView; the background is built as resource, tint,
        // color attribute, then alpha, so later steps act on or replace earlier ones.
        context.withStyledAttributes(attrs, StyleableAttrs.DImageView) {
            it.setImageTint(this, 5)
            it.setBackgroundRes(this, 4)
            it.setBackgroundTintList(this, 2)
            it.setBackgroundColorAttr(this, 1)
            it.setBackgroundAlpha(this, 0)
            // The image drawable is set last, after the image tint, in this order.
            it.setImageDrawableRes(this, 3)
        }
    }
}
