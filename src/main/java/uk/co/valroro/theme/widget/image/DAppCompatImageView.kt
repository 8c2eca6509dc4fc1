/*
 * Applies an image tint and a background resource from StyleableAttrs.DAppCompatImageView to an
 * AppCompatImageView when it is constructed.
 */
package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.resources.StyleableAttrs
import app.styling.setBackgroundRes
import app.styling.setImageTint
import app.styling.withStyledAttributes

internal class DAppCompatImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(
        context,
        attrs
) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        // Only two setters are used, so this class reads no other entries of
        // StyleableAttrs.DAppCompatImageView.
        context.withStyledAttributes(attrs, StyleableAttrs.DAppCompatImageView) {
            it.setImageTint(this, 2)
            it.setBackgroundRes(this, 1)
        }
    }
}
